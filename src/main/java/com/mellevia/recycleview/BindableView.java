package com.mellevia.recycleview;

/**
 * The same row interface as {@link Bindable}, under the name some rows use.
 */
public interface BindableView extends Bindable {
}
