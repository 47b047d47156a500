/*
 * Date extensions that load the receiver into one shared Calendar and read a single field, plus
 * checks that compare those fields with a fresh Date for now. Every getter assigns calendar.time
 * before reading, so each read reflects its own receiver even though the instance is shared.
 */
package com.cynerix.victory_android.utils.extension

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

// 静态对象 变量
val calendar: Calendar = Calendar.getInstance()
/**
 * nowDate is read anew on each use, so isToday, isThisYear and isYesterday compare against the
 * current time.
 */
val nowDate: Date get() = Date()

val Date.year: Int
    get() {
        calendar.time = this
        return calendar.get(Calendar.YEAR)
    }

val Date.month: Int
    get() {
        calendar.time = this
        // Calendar.MONTH is zero-based, so a date in January gives 0 and December gives 11.
        return calendar.get(Calendar.MONTH)
    }

val Date.day: Int
    get() {
        calendar.time = this
        return calendar.get(Calendar.DAY_OF_MONTH)
    }


val Date.hour: Int
    get() {
        calendar.time = this
        // HOUR_OF_DAY uses the 24-hour clock, so 3 PM gives 15.
        return calendar.get(Calendar.HOUR_OF_DAY)
    }

val Date.minute: Int
    get() {
        calendar.time = this
        return calendar.get(Calendar.MINUTE)
    }



// 是否在今年
fun Date.isThisYear(): Boolean {
    calendar.time = this
    // Only the year field is compared, so any date from January 1 to December 31 of the current
    // year returns true.
    return this.year == nowDate.year
}

// 是否在今天
fun Date.isToday(): Boolean {
    calendar.time = this
    return this.year == nowDate.year && this.month == nowDate.month && this.day == nowDate.day
}

// 是否在昨天
fun Date.isYesterday(): Boolean {
    calendar.time = this
    // 前一天按日历计算，跨月、跨年时也正确
    val yesterday = Calendar.getInstance().apply {
        time = nowDate
        // Subtracting one calendar day rolls back the month and year as needed, so on March 1
        // yesterday becomes February 28, or 29 in a leap year.
        add(Calendar.DAY_OF_MONTH, -1)
    }.time
    return this.year == yesterday.year && this.month == yesterday.month && this.day == yesterday.day
}

//返回格式化日期字符串
fun Date.dateString(format: String = "yyyy-MM-dd"): String = SimpleDateFormat(format).format(this)

//是不是闰年
fun Date.isLeapYear(year: Int) = year % 4 == 0 && (year% 100 !=0) || (year % 400 == 0);

fun Date.dateTimestamp() {
}
