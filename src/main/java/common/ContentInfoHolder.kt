package common

import app.input.InputContentSource

/**
 * 키보드가 넣은 콘텐츠.
 */
class ContentInfoHolder(val impl: InputContentSource)
