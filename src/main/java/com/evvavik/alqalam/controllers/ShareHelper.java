/*
 * Sends a subject and body text to a sharing target chosen by an integer code. The code selects an
 * email chooser, a fixed messaging package, two packages matched by prefix, or a generic chooser.
 * The generic and prefix paths also copy the body to the clipboard and show a toast about the
 * copy.
 */
package com.evvavik.alqalam.controllers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.utils.GeneralUtils;

import java.util.List;

public final class ShareHelper {

    /**
     * The targets a text can be shared to.
     */
    public interface ShareType {
        public static final int WHATSAPP = 1;
        public static final int EMAIL = 2;
        public static final int FACEBOOK = 3;
        public static final int TWITTER = 4;
        public static final int GENERIC = 5;
    }

    /**
     * Empty subject or body extras are left out rather than sent as empty strings.
     */
    public static void share(Context ctx, int shareType, String subject, String body) {
        if (shareType == ShareType.EMAIL) {
            // The device's account name is put in BCC, so the sender gets a copy.
            String emailAddress = GeneralUtils.AccountUtils.
                    getGoogleAccountName(ctx);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_BCC,
                    new String[]{emailAddress});
            if (!TextUtils.isEmpty(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (!TextUtils.isEmpty(body)) {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
            // The message/rfc822 type limits the chooser to apps that handle mail.
            intent.setType("message/rfc822");

            Intent mailer = Intent.createChooser(intent, "Choose an email provider :");
            ctx.startActivity(mailer);

        } else if (shareType == ShareType.WHATSAPP) {
            // The package is checked first because setPackage on a missing app would make
            // startActivity fail. Without the app, only a toast is shown.
            if (GeneralUtils.isPackageInstalled("com.whatsapp", ctx)) {
                Intent whatsApp = new Intent();
                whatsApp.setAction(Intent.ACTION_SEND);
                if (!TextUtils.isEmpty(body)) {
                    whatsApp.putExtra(Intent.EXTRA_TEXT, body);
                }
                whatsApp.setType("text/plain");
                whatsApp.setPackage("com.whatsapp");
                ctx.startActivity(whatsApp);
            } else {
                Toast.makeText(ctx, R.string.no_wahts, Toast.LENGTH_LONG).show();
            }
        } else if (shareType == ShareType.FACEBOOK) {
            shareToPackage("com.facebook.katana", ctx, subject, body);
        } else if (shareType == ShareType.TWITTER) {
            shareToPackage("com.twitter", ctx, subject, body);
        } else {
            // The generic path shows a system chooser and also puts the body on the clipboard.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            if (!TextUtils.isEmpty(subject)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (!TextUtils.isEmpty(body)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
            }
            ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share_by)));

            // ClipData and this ClipboardManager need API 11, the first level above
            // GINGERBREAD_MR1. Older devices skip the copy but still see the toast.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                ClipboardManager clipboard = (ClipboardManager) ctx
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", body);
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(ctx, ctx.getString(R.string.copy_clip_message), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Sends the text to the first activity whose package starts with the given id,
     * and copies the text to the clipboard.
     */
    private static void shareToPackage(final String id, Context ctx,
                                       String subject, String body) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(body)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        }

        PackageManager pm = ctx.getPackageManager();
        // Only activities that accept the default category are listed. The first whose package
        // name starts with the prefix is targeted by explicit class name.
        List<ResolveInfo> activityInfo = pm.queryIntentActivities(shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        boolean hasFoundClient = false;
        for (ResolveInfo info : activityInfo) {
            if (info.activityInfo.packageName.startsWith(id)) {
                shareIntent.setClassName(
                        info.activityInfo.packageName,
                        info.activityInfo.name);
                hasFoundClient = true;
                break;
            }
        }

        // With no matching app, nothing is started, but the body is still copied and the toast
        // still shown below.
        if (hasFoundClient) {
            ctx.startActivity(shareIntent);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ClipboardManager clipboard = (ClipboardManager) ctx
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("شارك", body);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(ctx, ctx.getString(R.string.copy_clip_message), Toast.LENGTH_LONG)
                .show();
    }
}
