package app.activities

object IntValueListener : q.a.a.f {
    override fun a(value: Int) {
        val t = "" + value
    }
}
