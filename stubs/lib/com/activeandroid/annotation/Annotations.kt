// Stand-in for ActiveAndroid's annotations (not served): @Table names a model's table, @Column marks a stored field.
package com.activeandroid.annotation

/** The table a Model subclass is stored in. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Table(val name: String)

/** A stored field; an empty name means the field's own name. Targets FIELD, so on a Kotlin `var` it lands on the backing field. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val name: String = "")
