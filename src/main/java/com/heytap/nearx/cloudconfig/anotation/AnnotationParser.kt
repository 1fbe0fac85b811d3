/*
 * Contract for pluggable parsers that turn one parameter annotation into a ParameterHandler;
 * isSupport tells whether a parser accepts an annotation, and parseParamAnnotationHandler builds
 * the handler from the method, the parameter's index and type, verbAnnotations and
 * paramAnnotation.
 */
package com.heytap.nearx.cloudconfig.anotation

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.proxy.ParameterHandler

import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * template of field Annoation handler
 */
interface AnnotationParser {

    fun <T> parseParamAnnotationHandler(
        cloudConfigCtrl: CloudConfigCtrl,
        method: Method,
        index: Int,
        type: Type,
        verbAnnotations: Array<Annotation>,
        paramAnnotation: Annotation
    ): ParameterHandler<T>

    fun isSupport(annotationType: Annotation): Boolean
}
