package com.google.android.gms.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public final class zzh extends zzc.zza {
    private Fragment a;

    private zzh(Fragment fragment) {
        this.a = fragment;
    }

    private static zzh a(Fragment fragment) {
        return fragment != null ? new zzh(fragment) : null;
    }

    @Override
    public final zzd a() {
        return zze.a(this.a.k());
    }

    @Override
    public final void a(Intent intent) {
        this.a.a(intent);
    }

    @Override
    public final void a(Intent intent, int i) {
        this.a.a(intent, i);
    }

    @Override
    public final void a(zzd zzd) {
        ((View) zze.a(zzd)).setOnCreateContextMenuListener(this.a);
    }

    @Override
    public final void a(boolean z) {
        this.a.c(z);
    }

    @Override
    public final Bundle b() {
        return this.a.h();
    }

    @Override
    public final void b(zzd zzd) {
        Fragment.a((View) zze.a(zzd));
    }

    @Override
    public final void b(boolean z) {
        this.a.d(z);
    }

    @Override
    public final int c() {
        return this.a.f();
    }

    @Override
    public final void c(boolean z) {
        this.a.b(z);
    }

    @Override
    public final zzc d() {
        return a(this.a.o());
    }

    @Override
    public final void d(boolean z) {
        this.a.e(z);
    }

    @Override
    public final zzd e() {
        return zze.a(this.a.l());
    }

    @Override
    public final boolean f() {
        return this.a.x();
    }

    @Override
    public final String g() {
        return this.a.g();
    }

    @Override
    public final zzc h() {
        return a(this.a.i());
    }

    @Override
    public final int i() {
        return this.a.j();
    }

    @Override
    public final boolean j() {
        return this.a.y();
    }

    @Override
    public final zzd k() {
        return zze.a(this.a.B());
    }

    @Override
    public final boolean l() {
        return this.a.p();
    }

    @Override
    public final boolean m() {
        return this.a.q();
    }

    @Override
    public final boolean n() {
        return this.a.v();
    }

    @Override
    public final boolean o() {
        return this.a.s();
    }

    @Override
    public final boolean p() {
        return this.a.r();
    }

    @Override
    public final boolean q() {
        return this.a.t();
    }

    @Override
    public final boolean r() {
        return this.a.u();
    }
}
