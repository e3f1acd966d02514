/*
 * Serves a fixed set of ready-made views as ViewPager pages, keeping each one attached to the
 * container once added instead of recreating it. Page titles come from BarChart description texts
 * or from setTitles, falling back to a numbered label.
 */
package com.pelsanix.consumer.fragments;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Utiliza la estructura de datos pasada en el constructor para asignar las
 * respectivas pantallas que deben ocupar cada una de las pestañas en
 * cualquier <code>ViewPager</code>.
 */
public class GenericViewPagerAdapter extends PagerAdapter {

    private List<View> viewList = new ArrayList<>();
    private List<String> viewTitles = new ArrayList<>();

    public GenericViewPagerAdapter(FragmentManager fm, LinkedList<View> tabs){
        // The caller's list is used directly rather than copied, so later changes to it, including
        // clear(), affect both sides.
        viewList = tabs;

        for(View tab : tabs){
            addTitleFromBarChart(tab);
        }
    }

    public GenericViewPagerAdapter(FragmentManager fm, View... views){
        this(fm, new LinkedList<View>(Arrays.asList(views)));
    }

    public boolean addItem(View tab){
        boolean success = this.viewList.add(tab);

        // The title is collected even when the add fails; only a successful add triggers
        // notifyDataSetChanged.
        addTitleFromBarChart(tab);

        if(success){
            notifyDataSetChanged();
        }

        return success;
    }

    public void setTitles(String... titles){
        viewTitles = new ArrayList<>(Arrays.asList(titles));
    }

    /**
     * Returns the view itself as the page key, which isViewFromObject matches by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position){

        //El child solo es agregado una sola vez
        if(container.indexOfChild(viewList.get(position)) == -1){
            container.addView(viewList.get(position));
        }

        return viewList.get(position);
    }

    /**
     * Because views are never removed here, instantiateItem must skip adding a view already in the
     * container.
     */
    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object){
        //Las vistas se conservan en el contenedor
    }

    @Override
    public int getCount(){
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position){
        CharSequence retVal;
        
        try{
            retVal = viewTitles.get(position);
        }
        catch(IndexOutOfBoundsException e){
            // Positions without a title get a 1-based label, so position 2 becomes "TAB 3".
            retVal = "TAB " + (position+1);
        }

        return retVal;
    }

    public void clear(){
        viewList.clear();
        viewTitles.clear();
        viewList = null;
        viewTitles = null;
    }

    /**
     * Titles are appended only for BarChart pages with unseen text, so title indexes follow chart
     * order, not page positions.
     */
    private void addTitleFromBarChart(View view){
        if(view instanceof BarChart){
            String barChartText =
                    ((BarChart)view).getDescription().getText();

            if(!viewTitles.contains(barChartText))
                viewTitles.add(barChartText);
        }
    }
}
