/*
 * Declares an empty interface in the pipeline package that has no members.
 */
package com.mm.beauty.pipeline

interface FilterListener
