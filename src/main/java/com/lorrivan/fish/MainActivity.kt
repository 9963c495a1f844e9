/*
 * The start screen of a puzzle app. It reads the ad region and puzzle count from string resources,
 * shows banner ads for the chosen network, and fills a grid of puzzle thumbnails with score badges
 * taken from a pipe-separated string in shared preferences. createPage runs in onCreate and again
 * in every onResume, so scores saved by other screens appear on return. Tapping a thumbnail opens
 * PuzzleActivity with its number, and the buttons open AppsActivity, the store page or a share
 * chooser, or close the task. GetPromoTask fetches the promo page off the UI thread, then may
 * start StopActivity, set SHOW_VIDEO, and render the HTML in the transparent WebView.
 */
package com.lorrivan.fish

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdSize
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

// Set by MainActivity and read by every screen: the ad region (1 AdMob, 2 Yandex, any other none), the
// interstitials shown since the start screen was created, and 1 once the promo page asked for video.
var adsRegion = 0
var adsCounter = 0
var SHOW_VIDEO = 0

/** The promo page for this app: the start screen reads it and AppsActivity shows it. */
fun promoAddress(context: Context): String {
    // The language code, such as "de", is added to the query, so the server can answer in the
    // device language. The package name and the code are put into the URL as they are.
    val urlLanguage = Locale.getDefault().language
    return "https://promo.example/promo/promo_apps_puzzles.php?app=" + context.packageName + "&language=" + urlLanguage
}

/** Promo links open outside the app, on the start screen and in AppsActivity. */
class OutsideLinks : WebViewClient() {
    /**
     * Returning true stops the WebView from loading the link itself. The link goes instead to
     * whichever app handles ACTION_VIEW for it, using the WebView's own context to start that app.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        view!!.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return true
    }
}

class MainActivity : AppCompatActivity() {

    /**
     * Only the views for the current adsRegion are assigned in onCreate. Reading any of the others
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mAdView: AdView
    lateinit var yAdView: com.yandex.mobile.ads.AdView
    lateinit var yAdView2: com.yandex.mobile.ads.AdView
    lateinit var yAdRequest: AdRequest
    lateinit var yAdRequest2: AdRequest

    /**
     * One preferences file holds a single key. Its value is a string like "0|2|0|…", with one
     * score field per puzzle in puzzle order.
     */
    val APP_PREFERENCES = "mysettings"
    val APP_PREFERENCES_SCORE = "SCORE"
    lateinit var pref: SharedPreferences
    /**
     * createPage fills puzzles 1..pzStop. Each number needs matching lsnN, constrN and scrN ids in
     * the layout and a score field at index N-1. The default string built in createPage has 99
     * fields.
     */
    var pzStop = 0 //  количество пазлов

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        adsCounter = 0


        var tmp = getString(R.string.ads_region) //1= AdMob ; 2= YAnd ; any = noAds
        // The resource must hold a plain decimal integer. Any other text makes parseInt throw, and
        // then onCreate fails.
        adsRegion = Integer.parseInt(tmp)

        tmp = getString(R.string.pzCount)
        pzStop = Integer.parseInt(tmp)

        // Restore preferences
        pref = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)

        // This call must come after pref is assigned, because createPage reads it. onResume calls
        // createPage too, so on first launch the page is drawn twice.
        createPage()

        //-------------------------------------------------------- ADS
        if (adsRegion == 1) {
            findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
            mAdView = findViewById(R.id.adView)
            val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }

        // The Yandex region loads two banners, a 320x50 and a 300x250. Each has its own block id
        // from string resources and its own request object.
        if (adsRegion == 2) {
            findViewById<com.yandex.mobile.ads.AdView>(R.id.banner_view).visibility = View.VISIBLE
            yAdView = findViewById(R.id.banner_view)
            yAdView.setBlockId(getString(R.string.ya_banner))
            yAdView.setAdSize(AdSize.BANNER_320x50)
            yAdRequest = AdRequest.Builder().build()
            yAdView.loadAd(yAdRequest)

            findViewById<com.yandex.mobile.ads.AdView>(R.id.banner_big).visibility = View.VISIBLE
            yAdView2 = findViewById(R.id.banner_big)
            yAdView2.setBlockId(getString(R.string.ya_banner_big))
            yAdView2.setAdSize(AdSize.BANNER_300x250)
            yAdRequest2 = AdRequest.Builder().build()
            yAdView2.loadAd(yAdRequest2)
        }
        //-------------------------------------------------------------ADS-End

        findViewById<ImageView>(R.id.lsn1).setOnClickListener { goNextActivity(1) }
        // Listeners are attached to all 100 thumbnails, but createPage fills and shows only the
        // first pzStop of them. Thumbnail N passes N, so PuzzleActivity gets 1-based ids.
        findViewById<ImageView>(R.id.lsn2).setOnClickListener { goNextActivity(2) }
        findViewById<ImageView>(R.id.lsn3).setOnClickListener { goNextActivity(3) }
        findViewById<ImageView>(R.id.lsn4).setOnClickListener { goNextActivity(4) }
        findViewById<ImageView>(R.id.lsn5).setOnClickListener { goNextActivity(5) }
        findViewById<ImageView>(R.id.lsn6).setOnClickListener { goNextActivity(6) }
        findViewById<ImageView>(R.id.lsn7).setOnClickListener { goNextActivity(7) }
        findViewById<ImageView>(R.id.lsn8).setOnClickListener { goNextActivity(8) }
        findViewById<ImageView>(R.id.lsn9).setOnClickListener { goNextActivity(9) }
        findViewById<ImageView>(R.id.lsn10).setOnClickListener { goNextActivity(10) }
        findViewById<ImageView>(R.id.lsn11).setOnClickListener { goNextActivity(11) }
        findViewById<ImageView>(R.id.lsn12).setOnClickListener { goNextActivity(12) }
        findViewById<ImageView>(R.id.lsn13).setOnClickListener { goNextActivity(13) }
        findViewById<ImageView>(R.id.lsn14).setOnClickListener { goNextActivity(14) }
        findViewById<ImageView>(R.id.lsn15).setOnClickListener { goNextActivity(15) }
        findViewById<ImageView>(R.id.lsn16).setOnClickListener { goNextActivity(16) }
        findViewById<ImageView>(R.id.lsn17).setOnClickListener { goNextActivity(17) }
        findViewById<ImageView>(R.id.lsn18).setOnClickListener { goNextActivity(18) }
        findViewById<ImageView>(R.id.lsn19).setOnClickListener { goNextActivity(19) }
        findViewById<ImageView>(R.id.lsn20).setOnClickListener { goNextActivity(20) }
        findViewById<ImageView>(R.id.lsn21).setOnClickListener { goNextActivity(21) }
        findViewById<ImageView>(R.id.lsn22).setOnClickListener { goNextActivity(22) }
        findViewById<ImageView>(R.id.lsn23).setOnClickListener { goNextActivity(23) }
        findViewById<ImageView>(R.id.lsn24).setOnClickListener { goNextActivity(24) }
        findViewById<ImageView>(R.id.lsn25).setOnClickListener { goNextActivity(25) }
        findViewById<ImageView>(R.id.lsn26).setOnClickListener { goNextActivity(26) }
        findViewById<ImageView>(R.id.lsn27).setOnClickListener { goNextActivity(27) }
        findViewById<ImageView>(R.id.lsn28).setOnClickListener { goNextActivity(28) }
        findViewById<ImageView>(R.id.lsn29).setOnClickListener { goNextActivity(29) }
        findViewById<ImageView>(R.id.lsn30).setOnClickListener { goNextActivity(30) }
        findViewById<ImageView>(R.id.lsn31).setOnClickListener { goNextActivity(31) }
        findViewById<ImageView>(R.id.lsn32).setOnClickListener { goNextActivity(32) }
        findViewById<ImageView>(R.id.lsn33).setOnClickListener { goNextActivity(33) }
        findViewById<ImageView>(R.id.lsn34).setOnClickListener { goNextActivity(34) }
        findViewById<ImageView>(R.id.lsn35).setOnClickListener { goNextActivity(35) }
        findViewById<ImageView>(R.id.lsn36).setOnClickListener { goNextActivity(36) }
        findViewById<ImageView>(R.id.lsn37).setOnClickListener { goNextActivity(37) }
        findViewById<ImageView>(R.id.lsn38).setOnClickListener { goNextActivity(38) }
        findViewById<ImageView>(R.id.lsn39).setOnClickListener { goNextActivity(39) }
        findViewById<ImageView>(R.id.lsn40).setOnClickListener { goNextActivity(40) }
        findViewById<ImageView>(R.id.lsn41).setOnClickListener { goNextActivity(41) }
        findViewById<ImageView>(R.id.lsn42).setOnClickListener { goNextActivity(42) }
        findViewById<ImageView>(R.id.lsn43).setOnClickListener { goNextActivity(43) }
        findViewById<ImageView>(R.id.lsn44).setOnClickListener { goNextActivity(44) }
        findViewById<ImageView>(R.id.lsn45).setOnClickListener { goNextActivity(45) }
        findViewById<ImageView>(R.id.lsn46).setOnClickListener { goNextActivity(46) }
        findViewById<ImageView>(R.id.lsn47).setOnClickListener { goNextActivity(47) }
        findViewById<ImageView>(R.id.lsn48).setOnClickListener { goNextActivity(48) }
        findViewById<ImageView>(R.id.lsn49).setOnClickListener { goNextActivity(49) }
        findViewById<ImageView>(R.id.lsn50).setOnClickListener { goNextActivity(50) }
        findViewById<ImageView>(R.id.lsn51).setOnClickListener { goNextActivity(51) }
        findViewById<ImageView>(R.id.lsn52).setOnClickListener { goNextActivity(52) }
        findViewById<ImageView>(R.id.lsn53).setOnClickListener { goNextActivity(53) }
        findViewById<ImageView>(R.id.lsn54).setOnClickListener { goNextActivity(54) }
        findViewById<ImageView>(R.id.lsn55).setOnClickListener { goNextActivity(55) }
        findViewById<ImageView>(R.id.lsn56).setOnClickListener { goNextActivity(56) }
        findViewById<ImageView>(R.id.lsn57).setOnClickListener { goNextActivity(57) }
        findViewById<ImageView>(R.id.lsn58).setOnClickListener { goNextActivity(58) }
        findViewById<ImageView>(R.id.lsn59).setOnClickListener { goNextActivity(59) }
        findViewById<ImageView>(R.id.lsn60).setOnClickListener { goNextActivity(60) }
        findViewById<ImageView>(R.id.lsn61).setOnClickListener { goNextActivity(61) }
        findViewById<ImageView>(R.id.lsn62).setOnClickListener { goNextActivity(62) }
        findViewById<ImageView>(R.id.lsn63).setOnClickListener { goNextActivity(63) }
        findViewById<ImageView>(R.id.lsn64).setOnClickListener { goNextActivity(64) }
        findViewById<ImageView>(R.id.lsn65).setOnClickListener { goNextActivity(65) }
        findViewById<ImageView>(R.id.lsn66).setOnClickListener { goNextActivity(66) }
        findViewById<ImageView>(R.id.lsn67).setOnClickListener { goNextActivity(67) }
        findViewById<ImageView>(R.id.lsn68).setOnClickListener { goNextActivity(68) }
        findViewById<ImageView>(R.id.lsn69).setOnClickListener { goNextActivity(69) }
        findViewById<ImageView>(R.id.lsn70).setOnClickListener { goNextActivity(70) }
        findViewById<ImageView>(R.id.lsn71).setOnClickListener { goNextActivity(71) }
        findViewById<ImageView>(R.id.lsn72).setOnClickListener { goNextActivity(72) }
        findViewById<ImageView>(R.id.lsn73).setOnClickListener { goNextActivity(73) }
        findViewById<ImageView>(R.id.lsn74).setOnClickListener { goNextActivity(74) }
        findViewById<ImageView>(R.id.lsn75).setOnClickListener { goNextActivity(75) }
        findViewById<ImageView>(R.id.lsn76).setOnClickListener { goNextActivity(76) }
        findViewById<ImageView>(R.id.lsn77).setOnClickListener { goNextActivity(77) }
        findViewById<ImageView>(R.id.lsn78).setOnClickListener { goNextActivity(78) }
        findViewById<ImageView>(R.id.lsn79).setOnClickListener { goNextActivity(79) }
        findViewById<ImageView>(R.id.lsn80).setOnClickListener { goNextActivity(80) }
        findViewById<ImageView>(R.id.lsn81).setOnClickListener { goNextActivity(81) }
        findViewById<ImageView>(R.id.lsn82).setOnClickListener { goNextActivity(82) }
        findViewById<ImageView>(R.id.lsn83).setOnClickListener { goNextActivity(83) }
        findViewById<ImageView>(R.id.lsn84).setOnClickListener { goNextActivity(84) }
        findViewById<ImageView>(R.id.lsn85).setOnClickListener { goNextActivity(85) }
        findViewById<ImageView>(R.id.lsn86).setOnClickListener { goNextActivity(86) }
        findViewById<ImageView>(R.id.lsn87).setOnClickListener { goNextActivity(87) }
        findViewById<ImageView>(R.id.lsn88).setOnClickListener { goNextActivity(88) }
        findViewById<ImageView>(R.id.lsn89).setOnClickListener { goNextActivity(89) }
        findViewById<ImageView>(R.id.lsn90).setOnClickListener { goNextActivity(90) }
        findViewById<ImageView>(R.id.lsn91).setOnClickListener { goNextActivity(91) }
        findViewById<ImageView>(R.id.lsn92).setOnClickListener { goNextActivity(92) }
        findViewById<ImageView>(R.id.lsn93).setOnClickListener { goNextActivity(93) }
        findViewById<ImageView>(R.id.lsn94).setOnClickListener { goNextActivity(94) }
        findViewById<ImageView>(R.id.lsn95).setOnClickListener { goNextActivity(95) }
        findViewById<ImageView>(R.id.lsn96).setOnClickListener { goNextActivity(96) }
        findViewById<ImageView>(R.id.lsn97).setOnClickListener { goNextActivity(97) }
        findViewById<ImageView>(R.id.lsn98).setOnClickListener { goNextActivity(98) }
        findViewById<ImageView>(R.id.lsn99).setOnClickListener { goNextActivity(99) }
        findViewById<ImageView>(R.id.lsn100).setOnClickListener { goNextActivity(100) }

        findViewById<ImageButton>(R.id.btApps).setOnClickListener {
            startActivity(Intent(this, AppsActivity::class.java))
        }
        findViewById<ImageButton>(R.id.btAppsBottom).setOnClickListener {
            startActivity(Intent(this, AppsActivity::class.java))
        }

        // An https store link is opened with ACTION_VIEW, so it goes to whichever app claims it,
        // such as the store app or a browser.
        findViewById<ImageButton>(R.id.btStar).setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
            startActivity(intent)
        }
        findViewById<ImageButton>(R.id.btBtmStar).setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
            startActivity(intent)
        }
        // finishAffinity closes this activity and every activity below it in the task that shares
        // its affinity.
        findViewById<ImageButton>(R.id.btExit).setOnClickListener {
            finishAffinity()
        }
        // The shared text is the app title on one line, then the store link. A null chooser title
        // makes the system use its default title.
        findViewById<ImageButton>(R.id.btShare).setOnClickListener {
            val link =
                getString(R.string.app_h1) + "\nhttps://play.google.com/store/apps/details?id=$packageName"
            val myIntent = Intent()
            myIntent.action = Intent.ACTION_SEND
            myIntent.putExtra(Intent.EXTRA_TEXT, link)
            myIntent.type = "text/plain"
            val shareIntent = Intent.createChooser(myIntent, null)
            startActivity(shareIntent)
        }


        //--------------- PROMO WebView ----------------
        val webView: WebView = findViewById(R.id.webView)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.settings.setSupportZoom(false)
        webView.setBackgroundColor(Color.TRANSPARENT) // Сделать вебвью прозрачным
        // This is set before GetPromoTask starts, so the client is already in place when
        // onPostExecute loads the page.
        webView.webViewClient = OutsideLinks()
        //PROMO--

        GetPromoTask(webView, promoAddress(this)).execute()

    } // --- END ON-CREATE

    /**
     * First builds the default score string: "0" plus 98 "|0" from the 2..99 loop gives 99 fields.
     * If no score is saved yet, it saves that default. It then splits the string and, for each
     * puzzle up to pzStop, loads the thumbnail, shows its container and sets its badge. Example:
     * if field 2 is "3", puzzle 3 gets the drawable desing_score3 on scr3.
     */
    fun createPage() {
        var SCORE = "0"
        for (i in 2..99) {
            SCORE += "|0"
        }

        // A saved string wins over the default. The default is written only when the key is
        // missing, so later runs keep whatever other screens stored.
        if (pref.contains(APP_PREFERENCES_SCORE)) SCORE =
            "${pref.getString(APP_PREFERENCES_SCORE, SCORE)}"
        else {
            val editor: SharedPreferences.Editor = pref.edit()
            editor.putString(APP_PREFERENCES_SCORE, SCORE)
            // apply updates the in-memory copy at once and writes to disk in the background. Reads
            // later in this process already see the value.
            editor.apply()
        }
        val myScore: List<String> =
            SCORE.split("|") //создается массив Score, с указанием где разделить, в данном случае по |

        for (item in 1..pzStop) {
            // Ids are found by name at runtime, for example item 7 gives "lsn7". A missing id
            // gives 0, and then the view lookup finds nothing.
            val imgId: Int = resources.getIdentifier("lsn" + item, "id", packageName)
            val imgPr = findViewById<ImageView>(imgId)
            // Each puzzle has its own asset folder, such as img/7/img.jpg. Glide ties the load to
            // this activity's lifecycle.
            Glide.with(this)
                .load("file:///android_asset/img/" + item + "/img.jpg")
                .into(imgPr)

            val constrId: Int = resources.getIdentifier("constr" + item, "id", packageName)
            findViewById<View>(constrId).visibility = View.VISIBLE

            val imgScrId: Int = resources.getIdentifier("scr" + item, "id", packageName)
            // Puzzle numbers start at 1 and list indexes at 0, so puzzle 1 reads myScore[0]. The
            // badge drawable name is built from the raw field text.
            findViewById<ImageView>(imgScrId).setImageResource(
                resources.getIdentifier(
                    "desing_score" + myScore[item - 1],
                    "drawable",
                    packageName
                )
            )


        }
    }

    /**
     * The extra "pzID" carries the 1-based puzzle number that the thumbnail's listener passed in.
     */
    fun goNextActivity(ls: Int) {
        val intent = Intent(this, PuzzleActivity::class.java)
        intent.putExtra("pzID", ls)
        startActivity(intent)
    }

    /**
     * Redrawing here shows scores that changed while PuzzleActivity or another screen was on top.
     */
    override fun onResume() {
        super.onResume()
        createPage()
    }


    //------------------------------------
    @SuppressLint("StaticFieldLeak")
    inner class GetPromoTask(val myWebView: WebView, val pageUrl: String) :
        AsyncTask<Unit, Unit, String>() {

        /**
         * Returns the whole response body on HTTP 200. Returns "0" for any other status, an
         * IOException, or a failure while reading the body. onPostExecute treats "0" as "nothing
         * to show".
         */
        override fun doInBackground(vararg params: Unit?): String {

            var urlConnection: HttpURLConnection? = null
            try {
                urlConnection = URL(pageUrl).openConnection() as HttpURLConnection
                // Reading responseCode sends the request. No method, headers or timeouts are set,
                // so the connection's defaults apply.
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        return readStream(BufferedInputStream(urlConnection.inputStream))
                    } catch (e: Exception) {

                        // The exception is swallowed here. The finally block still disconnects,
                        // and control then falls through to the final return "0".
                        e.printStackTrace()
                    } finally {
                        urlConnection.disconnect()
                    }
                } else {
                    urlConnection.disconnect()
                    return "0" //Error
                }
            } catch (e: IOException) {
                urlConnection?.disconnect()
                return "0" // Exception
            }
            // Reached only after the inner catch has swallowed a reading error.
            return "0" // Reading the response failed
        }

        /**
         * InputStreamReader without a charset uses the platform default, which is UTF-8 on
         * Android. The whole body is kept in memory as one string.
         */
        fun readStream(inputStream: BufferedInputStream): String {
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            // readText keeps the line breaks, and use closes the reader.
            bufferedReader.use { stringBuilder.append(it.readText()) }
            return stringBuilder.toString()
        }


        /**
         * Runs on the UI thread. The markers are searched for in the raw HTML, and both can match.
         * A page with a marker is still rendered, so "<p>APP_VIDEO</p>" sets SHOW_VIDEO to 1 and
         * is also shown. The sentinel "0" matches neither marker and loads nothing.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            if (result.toString().contains("APP_STOP")) {
                // StopActivity is started on top of this screen, which is not finished here, so
                // Back can return to it.
                startActivity(Intent(this@MainActivity, StopActivity::class.java))
            }
            if (result.toString().contains("APP_VIDEO")) {
                SHOW_VIDEO = 1
            }

            // With a null base URL the page is loaded as about:blank, so relative links and images
            // in the HTML do not resolve against the promo address.
            if (result.toString() != "0") myWebView.loadDataWithBaseURL(
                null,
                result.toString(),
                "text/html",
                "UTF-8",
                null
            )
        }
    }

}
