package de.zenrorix.android.models;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Ascending list of page numbers viewed in a row within one brochure. Through updatePages it holds
 * at most mConsecutivePagesToShowAlert entries. Example with a limit of 3: views of pages 1, 2 and
 * 3 give [1, 2, 3], and the third call returns true.
 */
public class PageViewsContainer extends ArrayList<Integer> {

    private static final long serialVersionUID = 3686138141622543887L;

    private int mBrochureId;
    private int mConsecutivePagesToShowAlert;

    public PageViewsContainer(int consecutivePagesToShowAlert) {
        // Brochure id 0 means the first shouldShowAlert call for any other id only starts tracking
        // and returns false.
        this.mBrochureId = 0;
        this.mConsecutivePagesToShowAlert = consecutivePagesToShowAlert;
    }

    public PageViewsContainer(int brochureId, int consecutivePagesToShowAlert) {
        this.mBrochureId = brochureId;
        this.mConsecutivePagesToShowAlert = consecutivePagesToShowAlert;
    }

    /**
     * Checks if a poll should be shown by counting the number of views of the same page. If it has origin on the same brochure and it has been viewed N number of times in consecutive page,
     * it should be shown
     * @param brochureId The brochure the page belongs to
     * @param pageNumber Another single page
     * @return Should an alert be shown?
     */
    public boolean shouldShowAlert(final int brochureId, final int pageNumber) {

        boolean showAlert = false;
        // A different brochure restarts the list with the new page. That call never returns true,
        // even when the limit is 1.
        if (mBrochureId == brochureId) {

            // A page already in the list leaves it unchanged. Once the list is full, every further
            // call for the same brochure returns true again while the run stays unbroken.
            if (!contains(pageNumber)) {
                updatePages(pageNumber);
            }

            if (size() == mConsecutivePagesToShowAlert) {
                showAlert = checkShowAlert();
            }

        } else {
            initContainer(brochureId, pageNumber);
        }

        return showAlert;
    }

    /**
     * Checks if a poll should be shown by counting the number of views of the same page. If it has origin on the same brochure and it has been viewed N number of times in consecutive page,
     * it should be shown. It is ideal for double pages
     * @param brochureId The brochure the pages belong to
     * @param pageNumber1 One of a pair of pages (Smallest)
     * @param pageNumber2 The other one of a pair of pages (Largest)
     */
    public boolean shouldShowAlert(final int brochureId, final int pageNumber1, final int pageNumber2) {

        boolean showAlert = false;
        if (mBrochureId == brochureId) {

            // The pair is applied when at least one of its two pages is new.
            if (!(contains(pageNumber1) && contains(pageNumber2))) {
                updatePages(pageNumber1, pageNumber2);
            }

            if (size() == mConsecutivePagesToShowAlert) {
                showAlert = checkShowAlert();
            }

        } else {
            initContainer(brochureId, pageNumber1, pageNumber2);
        }

        return showAlert;
    }

    /**
     * Checks if the list of views is consecutive
     */
    private boolean checkShowAlert() {
        boolean returnValue = true;

        // The list is sorted, so it is a run exactly when each entry is one above the one before
        // it. A duplicate entry breaks the run and gives false.
        int currentPage = get(0);
        for (Integer pageNumber : this) {
            if (pageNumber != currentPage) {
                returnValue = false;
                break;
            }
            currentPage++;
        }
        return returnValue;
    }

    /**
     * Updates this class to keep track of the page views. This method manages two pages, so if they are next to other it will include them in the list. If the new page is not in that scope, the
     * list will be cleared and will include only the last two views, in case they are part of the same brochure and consecutive in page
     * @param pageNumber1 The first page
     * @param pageNumber2 The second page
     */
    private void updatePages(int pageNumber1, int pageNumber2) {

        if (isEmpty()) {
            updatePages(pageNumber1);
            updatePages(pageNumber2);
        } else {

            int listSize = size();
            int firstPageNumber = get(0);

            // With a single entry there is no direction yet, so a page adjacent on either side is
            // added first.
            if (listSize == 1) {

                if (isPageArround(pageNumber1, firstPageNumber)) {
                    updatePages(pageNumber1);
                    updatePages(pageNumber2);
                } else if (isPageArround(pageNumber2, firstPageNumber)) {
                    updatePages(pageNumber2);
                    updatePages(pageNumber1);
                } else {
                    // Neither page is adjacent, so the pair alone becomes the new list.
                    clear();
                    add(pageNumber1);
                    add(pageNumber2);
                    Collections.sort(this);
                }

            } else {

                // With two or more entries, a page only fits if it extends the run just below the
                // first entry or just above the last one.
                int lastPageNumber = get(size() - 1);
                boolean pageNumber1Correct = isPreviousPage(pageNumber1, firstPageNumber) || isNextPage(pageNumber1, lastPageNumber);
                boolean pageNumber2Correct = isPreviousPage(pageNumber2, firstPageNumber) || isNextPage(pageNumber2, lastPageNumber);

                if (pageNumber1Correct) {
                    updatePages(pageNumber1);
                    updatePages(pageNumber2);
                } else if (pageNumber2Correct) {
                    updatePages(pageNumber2);
                    updatePages(pageNumber1);
                } else {
                    clear();
                    add(pageNumber1);
                    add(pageNumber2);
                    Collections.sort(this);
                }
            }

        }
    }

    /**
     * This method is an alternative of the {@link #updatePages(int, int)} used for managing one page. If the page the user has visualized is not part of the list, then the list will be cleared. This
     * way it will only show the alert when the page has been view consecutively
     * @param pageNumber The page
     */
    private void updatePages(int pageNumber) {

        if (contains(pageNumber)) {
            return;
        }

        if (!isEmpty()) {
            int firstPageNumber = get(0);

            int listSize = size();
            if (listSize == 1) {
                // Not adjacent: the run is broken and counting starts over from this page.
                if (!isPageArround(pageNumber, firstPageNumber)) {
                    clear();
                }
            } else {
                int lastPageNumber = get(size() - 1);
                if (!(isPreviousPage(pageNumber, firstPageNumber) || isNextPage(pageNumber, lastPageNumber))) {
                    clear();
                }
            }
        }

        // Capped at the limit so the size check in shouldShowAlert can match. A page beyond a full
        // run is dropped, not added.
        if (size() < mConsecutivePagesToShowAlert) {
            add(pageNumber);
            // Sorting keeps get(0) the lowest page and get(size() - 1) the highest.
            Collections.sort(this);
        }
    }

    private boolean isNextPage(int pageNumber, int lastPageNumber) {
        return (lastPageNumber + 1 == pageNumber);
    }

    /**
     * Callers pass the first (lowest) page of the run as the second argument.
     */
    private boolean isPreviousPage(int pageNumber, int lastPageNumber) {
        return (lastPageNumber - 1 == pageNumber);
    }

    private boolean isPageArround(int newPageNumber, int listPageNumber) {
        return isNextPage(newPageNumber, listPageNumber) || isPreviousPage(newPageNumber, listPageNumber);
    }

    private void initContainer(int brochureId, int pageNumber) {
        this.mBrochureId = brochureId;
        clear();
        add(pageNumber);
    }

    private void initContainer(int brochureId, int pageNumber1, int pageNumber2) {
        this.mBrochureId = brochureId;
        clear();
        add(pageNumber1);
        add(pageNumber2);
        Collections.sort(this);
    }

}
