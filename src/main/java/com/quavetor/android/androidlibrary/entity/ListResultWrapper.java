/*
 * Carries one page of a paged list result as read by Jackson: content holds the items of this page
 * and totalElements the count across all pages. The batch fragments compare that total with the
 * adapter's item count to decide when to stop paging. Unknown JSON fields are ignored.
 */
package com.quavetor.android.androidlibrary.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListResultWrapper<T> {

    private Long totalElements;

    private List<T> content;

    public ListResultWrapper() {
    }

    public ListResultWrapper(Long totalElements, List<T> content) {
        this.totalElements = totalElements;
        this.content = content;
    }

    public Long getTotalElements() {
        return totalElements;
    }

    public List<T> getContent() {
        return content;
    }

    public void setTotalElements(Long totalElements) {
        this.totalElements = totalElements;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }
}
