/*
 * Runs a 5x5 sliding picture puzzle: it shuffles 25 piece images into views pimg1 to pimg25, and
 * each tap swaps the tapped piece with the blank piece 0 until the order matches the solved list.
 * Piece numbers live in items5, whose index is the cell number minus one. onCreate fills that list
 * and the grid, and pazlAction keeps the list and the images in step. A one-second CountDownTimer
 * counts play time into timerCounter and the on-screen clock until stopPazl is set on a win, when
 * the elapsed seconds pick a one-to-three star result saved by writeStars. Depending on adsRegion,
 * banner and interstitial ads come from the Google Mobile Ads or the Yandex Mobile Ads library,
 * and myInterstitial shows an interstitial only while adsCounter is 0.
 */
package com.lorrivan.fish

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.neoxonika.pzmoto.R
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdSize

import java.util.Collections

class PuzzleActivity : AppCompatActivity() {
    /**
     * Holds the piece number shown in each cell, at index cell number minus one, with 0 marking
     * the empty cell. It starts as 0..24 and is shuffled in onCreate, so each number appears
     * exactly once, and pazlAction keeps it that way by only swapping two entries.
     */
    private var items5 = (0..24).toMutableList()
    /**
     * The solved order to compare against. onCreate appends 0 at index 24, giving 1..24 followed
     * by 0, so the blank sits in the last cell.
     */
    private var itemsOK = (1..24).toMutableList()
    private var pzWidth: Int = 0
    /**
     * Elapsed play seconds, incremented only by the timer while stopPazl is false; pazlAction
     * reads it to grade the win.
     */
    private var timerCounter: Int = 0
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var mAdView : AdView
    lateinit var yAdView : com.yandex.mobile.ads.AdView
    lateinit var yAdRequest : AdRequest
    private lateinit var yInterstitialAd: com.yandex.mobile.ads.InterstitialAd

    /**
     * Becomes true once the puzzle is solved; after that the timer stops counting and pazlAction
     * ignores taps.
     */
    private var stopPazl : Boolean = false
    private lateinit var timer: CountDownTimer

    val APP_PREFERENCES = "mysettings"
    val APP_PREFERENCES_SCORE = "SCORE"
    lateinit var pref: SharedPreferences

    private var folder : Int = 0 //папка с изображениями пазла

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_puzzle)

        // After this call itemsOK has 25 elements, the same length as items5, which the list
        // equality check in pazlAction needs in order to ever succeed.
        itemsOK.add(24,0)

        //переменная передаваемая из активити
        val pzID : Int = intent.getIntExtra("pzID",0)
        // Kept in folder so that pazlAction and writeStars use the same asset folder and score
        // slot after onCreate returns.
        folder = pzID

        // Only adsRegion values 1 and 2 load ads; any other value leaves both banner views as the
        // layout defines them and never creates an interstitial.
        if (adsRegion == 1) {
            //получим наш объект adview
            findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
            mAdView = findViewById(R.id.adView)
            //создадим запрос на объявления
            val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            //загружаем его в adview
            mAdView.loadAd(adRequest)

            // межстраничная реклама
            if (adsCounter == 0) {
                // The interstitial is created only while adsCounter is 0; myInterstitial sets
                // adsCounter to 1 after showing one, so later screens skip this loading.
                MobileAds.initialize(this, getString(R.string.ads_id))
                mInterstitialAd = InterstitialAd(this)
                mInterstitialAd.adUnitId = getString(R.string.ads_interstitial)
                mInterstitialAd.loadAd(com.google.android.gms.ads.AdRequest.Builder().build())
            }
        }

        if (adsRegion == 2) { //Если нужно яндекс
            findViewById<com.yandex.mobile.ads.AdView>(R.id.banner_view).visibility = View.VISIBLE
            yAdView = findViewById(R.id.banner_view)
            yAdView.blockId = getString(R.string.ya_banner)
            yAdView.setAdSize(AdSize.BANNER_320x50)
            yAdRequest = AdRequest.Builder().build()
            yAdView.loadAd(yAdRequest)

            if (adsCounter == 0) {
                yInterstitialAd = com.yandex.mobile.ads.InterstitialAd(this)
                yInterstitialAd.blockId = getString(R.string.ya_interstitial)
                yInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        // These are captured by the timer object below and hold the displayed seconds and minutes,
        // while timerCounter keeps the running total.
        var timerSec = 0
        var timerMin = 0

        // The 20,000,000 ms limit, about 5.5 hours, keeps the one-second ticks going for the whole
        // game. Ticks only count while stopPazl is false, and onDestroy cancels the timer.
        timer = object : CountDownTimer(20000000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if(!stopPazl) {
                    timerCounter += 1
                    timerSec += 1
                    // Seconds roll over at 60, so after 125 counted ticks the clock shows minute
                    // 2, second 5.
                    if (timerSec == 60) {
                        timerSec = 0
                        timerMin += 1
                    }
                    showMyTime(timerSec, timerMin)
                }
            }

            override fun onFinish() {
            }
        }.start()

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val mainFieldWidth = displayMetrics.widthPixels
        // For example, on a 1080 px wide screen this gives 1080 / 5 = 216, minus 2 = 214 px per
        // tile. The integer division floors the value.
        pzWidth = mainFieldWidth / 5 - 2

        // Shuffling in place changes items5, and the loop below reads the new order, so cell N
        // shows piece items5[N-1].
        Collections.shuffle(items5)

        var cell = 1
        // cell runs from 1 to 25 and picks view pimg<cell> by name, so the layout must
        // define all 25 ids.
        for (i in items5) {
            //добавляем имя из сгенерированого массива для изображения
            Glide.with(this).load("file:///android_asset/img/" + pzID + "/pazl_" + i + ".jpg").override(pzWidth, pzWidth).into(findViewById<ImageView>(resources.getIdentifier("pimg" + cell, "id", packageName)))
            cell += 1
        }

        findViewById<ImageButton>(R.id.btShare).setOnClickListener {
            val intent = Intent()
            val appStoreLink: String = "https://play.google.com/store/apps/details?id=" + packageName
            val txtMsg = getString(R.string.app_h1) + "\n" + appStoreLink
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, txtMsg)
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent,null))
        }

        // Each cell listener passes its 1-based cell number, the same numbering pazlAction uses to
        // build pimg ids.
        findViewById<ImageView>(R.id.pimg1).setOnClickListener{
            pazlAction(1)
        }//end clicker

        findViewById<ImageView>(R.id.pimg2).setOnClickListener{
            pazlAction(2)
        }//end clicker

        findViewById<ImageView>(R.id.pimg3).setOnClickListener{
            pazlAction(3)
        }//end clicker

        findViewById<ImageView>(R.id.pimg4).setOnClickListener{
            pazlAction(4)
        }//end clicker

        findViewById<ImageView>(R.id.pimg5).setOnClickListener{
            pazlAction(5)
        }//end clicker

        findViewById<ImageView>(R.id.pimg6).setOnClickListener{
            pazlAction(6)
        }//end clicker

        findViewById<ImageView>(R.id.pimg7).setOnClickListener{
            pazlAction(7)
        }//end clicker

        findViewById<ImageView>(R.id.pimg8).setOnClickListener{
            pazlAction(8)
        }//end clicker

        findViewById<ImageView>(R.id.pimg9).setOnClickListener{
            pazlAction(9)
        }//end clicker

        findViewById<ImageView>(R.id.pimg10).setOnClickListener{
            pazlAction(10)
        }//end clicker

        findViewById<ImageView>(R.id.pimg11).setOnClickListener{
            pazlAction(11)
        }//end clicker

        findViewById<ImageView>(R.id.pimg12).setOnClickListener{
            pazlAction(12)
        }//end clicker

        findViewById<ImageView>(R.id.pimg13).setOnClickListener{
            pazlAction(13)
        }//end clicker

        findViewById<ImageView>(R.id.pimg14).setOnClickListener{
            pazlAction(14)
        }//end clicker

        findViewById<ImageView>(R.id.pimg15).setOnClickListener{
            pazlAction(15)
        }//end clicker

        findViewById<ImageView>(R.id.pimg16).setOnClickListener{
            pazlAction(16)
        }//end clicker

        findViewById<ImageView>(R.id.pimg17).setOnClickListener{
            pazlAction(17)
        }//end clicker

        findViewById<ImageView>(R.id.pimg18).setOnClickListener{
            pazlAction(18)
        }//end clicker

        findViewById<ImageView>(R.id.pimg19).setOnClickListener{
            pazlAction(19)
        }//end clicker

        findViewById<ImageView>(R.id.pimg20).setOnClickListener{
            pazlAction(20)
        }//end clicker

        findViewById<ImageView>(R.id.pimg21).setOnClickListener{
            pazlAction(21)
        }//end clicker

        findViewById<ImageView>(R.id.pimg22).setOnClickListener{
            pazlAction(22)
        }//end clicker

        findViewById<ImageView>(R.id.pimg23).setOnClickListener{
            pazlAction(23)
        }//end clicker

        findViewById<ImageView>(R.id.pimg24).setOnClickListener{
            pazlAction(24)
        }//end clicker

        findViewById<ImageView>(R.id.pimg25).setOnClickListener{
            pazlAction(25)
        }//end clicker

        findViewById<ImageButton>(R.id.goList).setOnClickListener {
            myInterstitial()
            // Calling super here goes straight to the base back handling, so the overridden
            // onBackPressed does not run myInterstitial a second time.
            super.onBackPressed()
        } //Вернутся назад

        findViewById<ImageView>(R.id.goBk).setOnClickListener {
            myInterstitial()
            super.onBackPressed()
        } //Вернутся назад

        findViewById<ImageView>(R.id.btStar).setOnClickListener{
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "https://play.google.com/store/apps/details?id="
                            + packageName
                )
            )
            startActivity(webIntent)
        }//end clicker

        findViewById<ImageView>(R.id.btStar2).setOnClickListener{
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "https://play.google.com/store/apps/details?id="
                            + packageName
                )
            )
            startActivity(webIntent)
        }//end clicker

        findViewById<ImageView>(R.id.btHelp).setOnClickListener{
            val ins = Intent(this, HelpActivity::class.java)
            ins.putExtra("pzID", pzID)
            startActivity(ins)
        }//end clicker

        findViewById<ImageView>(R.id.btRefresh).setOnClickListener {
            // Finishing and restarting with the same intent keeps pzID, so the new instance loads
            // the same picture with a fresh shuffle and a reset timer.
            finish()
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.btRefresh2).setOnClickListener {
            finish()
            startActivity(intent)
        }

    }

    /**
     * Pads both parts to two digits, so m = 5 and s = 7 give 05:07; minutes above 99 are printed
     * in full.
     */
    fun showMyTime(s: Int, m:Int){
        var resStr = ""
        if(m < 10) resStr += "0"+m.toString() else resStr += m.toString()
        if(s < 10) resStr += ":0"+s.toString() else resStr += ":" + s.toString()
        findViewById<TextView>(R.id.view_timer).text = resStr
    }

    fun pazlAction(pID : Int){
        if(!stopPazl) {
            // cell and emptyCell are 1-based positions, while tappedIndex is 0-based to match
            // items5 indexes.
            var cell: Int = 0
            var tappedIndex: Int = 0
            var tappedPiece: Int = 0
            var emptyCell: Int = 0
            // One pass finds both the piece at the tapped cell and the cell holding 0; items5
            // holds exactly one 0, so emptyCell always gets set.
            for (i in items5) {
                cell += 1
                if (cell == pID) {
                    tappedPiece = i
                    tappedIndex = cell - 1
                }
                if (i == 0) {
                    emptyCell = cell
                }
            }//end for

            // The tapped cell gets the blank image and the empty cell gets the tapped piece, which
            // swaps the two pictures. Tapping the blank itself loads pazl_0 into the same view
            // twice and leaves items5 unchanged.
            Glide.with(this).load("file:///android_asset/img/" + folder + "/pazl_0.jpg").override(
                pzWidth,
                pzWidth
            ).into(findViewById<ImageView>(resources.getIdentifier("pimg" + pID, "id", packageName)))
            Glide.with(this)
                .load("file:///android_asset/img/" + folder + "/pazl_" + tappedPiece + ".jpg").override(
                    pzWidth,
                    pzWidth
                ).into(findViewById<ImageView>(resources.getIdentifier("pimg" + emptyCell, "id", packageName)))
            // The list is updated to match the images: with items5 = [3, 0, ...] and a tap on cell
            // 1, emptyCell is 2, so items5 becomes [0, 3, ...].
            items5[emptyCell - 1] = tappedPiece
            items5[tappedIndex] = 0

            // The blank must be in the last cell before the full list is compared, which skips the
            // comparison on most moves.
            if(items5[24] == 0){
                if(items5 == itemsOK) {
                    // On a win the last cell shows pazl_25 instead of the blank, completing the
                    // picture.
                    Glide.with(this)
                        .load("file:///android_asset/img/" + folder + "/pazl_25.jpg")
                        .override(pzWidth, pzWidth)
                        .into(findViewById<ImageView>(R.id.pimg25))
                    // Stops the clock and blocks further taps before the result popup appears.
                    stopPazl = true
                    // The three checks overlap and the later ones win. At 100 seconds both the
                    // under-181 and under-121 checks pass, so three stars are shown and writeStars
                    // runs twice, storing 3 last. At 150 seconds the result is two stars, and at
                    // 200 seconds it is one.
                    if(timerCounter >= 181) {
                        findViewById<ImageView>(R.id.imageStars).setImageResource(R.drawable.desing_rez1)
                        writeStars(1)
                    }
                    if(timerCounter < 181) {
                        findViewById<ImageView>(R.id.imageStars).setImageResource(R.drawable.desing_rez2)
                        writeStars(2)
                    }
                    if(timerCounter < 121) {
                        findViewById<ImageView>(R.id.imageStars).setImageResource(R.drawable.desing_rez3)
                        writeStars(3)
                    }
                    // Copies the final clock text into the popup, then hides the board and the
                    // controls behind it.
                    findViewById<TextView>(R.id.textRezTime).setText(findViewById<TextView>(R.id.view_timer).text.toString())
                    findViewById<ConstraintLayout>(R.id.popUp).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.constraintLayout2).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.controls).visibility = View.GONE
                }
            }//end of if
        }//end of if for stop game
    }//end fun
    
    override fun onDestroy() {
        // Cancelling stops the ticks, so they no longer update views of the destroyed activity.
        timer.cancel()
        super.onDestroy()
    }

    /**
     * Stores nm in the SCORE entry, a string of values joined by |, at index folder - 1. For
     * folder 3 and nm 2, 0|0|0|0 becomes 0|0|2|0. Nothing is written when the key is missing.
     */
    fun writeStars(nm : Int){
        pref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE)
        if (pref.contains(APP_PREFERENCES_SCORE))  {
            val savetxt: String = pref.getString(APP_PREFERENCES_SCORE, "").toString()
            val strArr = savetxt.split("|").toTypedArray()
            if(strArr.size > 1){ //пишем только если список очков уже создан
                strArr[folder - 1] = nm.toString() //пишем в массив по индексу уровня, т.к. folder = pzID
                // Создаем и сохраняем
                val editor: SharedPreferences.Editor = pref.edit()
                editor.putString(APP_PREFERENCES_SCORE, strArr.joinToString("|"))
                editor.apply()
            }
        }
    }

    /**
     * Shows an interstitial only if one has finished loading, then sets adsCounter to 1 so later
     * calls do nothing. If the ad is not loaded yet, nothing is shown and adsCounter stays 0, so a
     * later call can try again.
     */
    fun myInterstitial(){
        if(adsCounter == 0) {
            if (adsRegion == 1) {
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                    adsCounter = 1
                }
            }
            if (adsRegion == 2) {
                if (yInterstitialAd.isLoaded) {
                    yInterstitialAd.show()
                    adsCounter = 1
                }
            }
        }
    }
    /**
     * System back goes through the same interstitial check as the on-screen back buttons.
     */
    override fun onBackPressed() {
        myInterstitial()
        super.onBackPressed()
    }
}
