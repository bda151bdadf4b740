/*
 * Declares an empty class in the face package that has no members.
 */
package com.mm.beauty.face

class FaceDataHolder
