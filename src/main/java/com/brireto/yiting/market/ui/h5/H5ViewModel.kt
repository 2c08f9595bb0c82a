/*
 * A view model with no members of its own, used by H5Activity.
 */
package com.brireto.yiting.market.ui.h5

import com.brireto.yiting.market.base.viewmodel.BaseViewModel

class H5ViewModel : BaseViewModel()
