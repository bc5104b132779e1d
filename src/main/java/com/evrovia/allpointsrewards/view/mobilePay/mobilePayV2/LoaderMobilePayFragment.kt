package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LoaderMobilePayFragment: Fragment() {


    // loader args
    private var text : String? = null
    /**
     * Read from "loaderTextDelayInMs"; falls back to 0 when there are no arguments, and
     * Bundle.getLong already gives 0 for a missing key.
     */
    private var textDelay = 0L // delay in ms

    // rx disposable.
    private var disposable : Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.text = arguments?.getString("loaderText")
        this.textDelay = arguments?.getLong("loaderTextDelayInMs") ?: 0L
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mobile_pay_loader, container, false)
    }

    // stop a pending text update
    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a delayed update from running after the view is gone, where getView()!!
        // would throw.
        disposable?.dispose()
    }

    // stop a pending text update when the view goes away; onViewCreated starts it again
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setText(text, textDelay)
    }

    /**
     * A null text does nothing; otherwise the text is shown after delay ms on the main thread,
     * disposing any earlier pending update first.
     */
    fun setText(txt: String?, delay: Long){
        txt?.apply {
            disposable?.dispose()
            disposable = Single.just(Unit).delay(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    // Runs on the main thread after the delay, so the view must still exist at
                    // that moment.
                    val view = getView()!!.findViewById<TextView>(R.id.loaderText)
                   view.fadeInAndSet(txt, R.integer.mobile_pay_short_animation)
                },{

                })
        }
    }

    companion object {

        fun newInstance(bundle : Bundle?) : LoaderMobilePayFragment{
            val fragment = LoaderMobilePayFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
