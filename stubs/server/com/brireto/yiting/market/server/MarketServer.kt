/*
 * Stand-in for the app market's server (ApiConstant.REQUEST_BASE_URL), which can't be had here.
 * It answers, on loopback, the endpoints that AppApiService sends (form-encoded POST, JSON
 * {code, info, data}), working from a data file (users, areas, grades, categories, apps, each
 * user's blocked apps), and serves the icons, pictures and APKs that the file names from the
 * files/ folder beside it. The HTTP part is okhttp's MockWebServer.
 */
package com.brireto.yiting.market.server

import com.google.gson.Gson
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder

class MarketServer : Dispatcher() {

    class User(val iphone: String, val password: String, var name: String?, var address: String?,
               var area_id: Int?, var grade_id: Int?, val moneys: Double?)

    class Area(val code: Int, val name: String)
    class Grade(val grade_id: Int, val grade_name: String)
    class Category(val id: Int, val name: String)
    class App(val id: Int, val name: String, val introduction: String, val version: String, val packname: String,
              val cate_id: Int, val icon: String, val pictures: List<String>, val apk: String)

    class MarketData(val users: MutableList<User>, val areas: List<Area>, val grades: List<Grade>,
                     val categories: List<Category>, val apps: List<App>, val blocked: Map<String, List<String>>)

    private val gson = Gson()
    private val server = MockWebServer()
    @Volatile private lateinit var data: MarketData
    @Volatile private lateinit var filesDir: File

    /**
     * Reads (again) the data file that the setting market.data names (default
     * stubs/server/market-data.json); changes made through saveInfo are dropped.
     */
    fun reload() {
        val dataFile = File(System.getProperty("market.data", "stubs/server/market-data.json"))
        data = gson.fromJson(dataFile.readText(), MarketData::class.java)
        filesDir = File(dataFile.absoluteFile.parentFile, "files")
    }

    /** Starts on a free loopback port and returns the API's base address. */
    fun start(): String {
        server.dispatcher = this
        server.start(InetAddress.getLoopbackAddress(), 0)
        return server.url("/api/").toString()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val path = url.encodedPath()
        if (request.method == "GET" && path.startsWith("/files/")) return file(path.removePrefix("/files/"))
        val form = parseForm(request.body.readUtf8())
        val phone = form["iphone"].orEmpty()
        val answer = when (path.removePrefix("/api/")) {
            "Login/checkLogin" -> login(phone, form["password"].orEmpty())
            "Members/getAreaData" -> ok(mapOf("grade_list" to data.grades, "area_list" to data.areas))
            "Members/getUserInfo" -> userInfo(phone)
            "Members/saveInfo" -> saveInfo(form)
            "Applications/getNotOpenApp" -> list(data.blocked[phone].orEmpty().map { mapOf("apkname" to it) })
            "Resources/index" -> list(data.categories.map { mapOf("id" to it.id, "name" to it.name, "isSelected" to false) })
            "Resources/application_list" -> appList(form, url.resolve("/files/").toString())
            "Resources/application_details" -> appDetails(form["id"]?.toIntOrNull(), url.resolve("/files/").toString())
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(answer))
    }

    private fun login(phone: String, password: String): Map<String, Any?> {
        val user = data.users.firstOrNull { it.iphone == phone }
        return if (user == null || user.password != password) fail("手机号或密码错误")
        else ok(mapOf("iphone" to user.iphone), "登录成功")
    }

    private fun userInfo(phone: String): Map<String, Any?> {
        val user = data.users.firstOrNull { it.iphone == phone } ?: return fail("用户不存在")
        return ok(mapOf(
            "moneys" to user.moneys, "iphone" to user.iphone, "name" to user.name, "password" to user.password,
            "address" to user.address, "grade_id" to user.grade_id,
            "grade_name" to data.grades.firstOrNull { it.grade_id == user.grade_id }?.grade_name,
            "area_id" to user.area_id, "area_name" to data.areas.firstOrNull { it.code == user.area_id }?.name
        ))
    }

    private fun saveInfo(form: Map<String, String>): Map<String, Any?> {
        val user = data.users.firstOrNull { it.iphone == form["iphone"] } ?: return fail("用户不存在")
        synchronized(user) {
            user.name = form["name"]
            user.address = form["address"]
            user.area_id = form["area_id"]?.toIntOrNull()
            user.grade_id = form["grade_id"]?.toIntOrNull()
        }
        return ok(emptyList<Any>(), "保存成功")
    }

    private fun appList(form: Map<String, String>, files: String): Map<String, Any?> {
        val keywords = form["keywords"].orEmpty()
        val cateId = form["cate_id"]?.toIntOrNull()
        val size = form["pageSize"]?.toIntOrNull() ?: 20
        val page = form["pageNumber"]?.toIntOrNull() ?: 1
        return list(data.apps
            .filter { it.name.contains(keywords) && (cateId == null || it.cate_id == cateId) }
            .drop((page - 1) * size).take(size)
            .map {
                mapOf("id" to it.id, "name" to it.name, "introduction" to it.introduction, "version" to it.version,
                    "packname" to it.packname, "download_url" to files + it.apk, "icon" to files + it.icon)
            })
    }

    private fun appDetails(id: Int?, files: String): Map<String, Any?> {
        val app = data.apps.firstOrNull { it.id == id } ?: return fail("应用不存在")
        return ok(mapOf("id" to app.id, "name" to app.name, "icon" to files + app.icon,
            "introduction" to app.introduction, "packname" to app.packname, "imgList" to app.pictures.map { files + it }))
    }

    private fun file(name: String): MockResponse {
        val file = File(filesDir, URLDecoder.decode(name, "UTF-8"))
        if (!file.isFile || !file.canonicalPath.startsWith(filesDir.canonicalPath + File.separator)) {
            return MockResponse().setResponseCode(404)
        }
        return MockResponse().setBody(Buffer().write(file.readBytes()))
    }

    private fun parseForm(body: String): Map<String, String> = body.split("&").filter { it.isNotEmpty() }.associate {
        val (key, value) = (it.split("=", limit = 2) + "").take(2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

    private fun ok(data: Any?, info: String = "请求成功") = mapOf("code" to 0, "info" to info, "data" to data)

    private fun fail(info: String) = mapOf("code" to 1, "info" to info, "data" to null)

    /** A list, or NODATA (-1) with an empty list when there is nothing in it. */
    private fun list(items: List<Any>) =
        if (items.isEmpty()) mapOf("code" to -1, "info" to "暂无数据", "data" to items) else ok(items)

    companion object {
        private var instance: MarketServer? = null

        /**
         * The server of this class loader (of this Robolectric sandbox), started on first use; the
         * app is pointed at it through the setting market.baseUrl.
         */
        @Synchronized
        fun startOnce(): MarketServer = instance ?: MarketServer().also {
            instance = it
            it.reload()
            System.setProperty("market.baseUrl", it.start())
        }
    }
}
