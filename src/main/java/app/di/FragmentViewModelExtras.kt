package app.di

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.MutableCreationExtras

fun Fragment.createViewModelExtras(): MutableCreationExtras {
    val mutableExtras = MutableCreationExtras(defaultViewModelCreationExtras)
    // The application must implement ServiceLocator, otherwise this cast throws ClassCastException
    // when the first view model is created.
    mutableExtras[SingletonInstance] = requireActivity().application as ServiceLocator
    return mutableExtras
}
