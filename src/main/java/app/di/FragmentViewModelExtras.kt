package app.di

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.MutableCreationExtras

fun Fragment.createViewModelExtras(): MutableCreationExtras {
    val mutableExtras = MutableCreationExtras(defaultViewModelCreationExtras)
    // The application must implement AppComponents, otherwise this cast throws ClassCastException
    // when the first view model is created.
    mutableExtras[SingletonInstance.INSTANCE] = requireActivity().application as AppComponents
    return mutableExtras
}
