/*
 * Shows a mall's stores in a grid backed by a loader with id 5. onCreateView finds the views and
 * attaches a scroller, and onActivityCreated builds the adapter and starts the loader when no
 * stores are held. onCreateLoader hides the grid behind a progress view unless the scroller asked
 * to keep previous results. onLoadFinished then shows the new stores or the empty view, and
 * tapping a store opens its detail screen.
 */
package es.galrobex.android.presentation.fragment.malls;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.Mall;
import es.galrobex.android.data.loader.MallStoresLoader;
import es.galrobex.android.data.loader.MallStoresScroller;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.Stores;
import es.galrobex.android.presentation.adapter.MallStoresAdapter;
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity;
import es.galrobex.android.presentation.utils.UserLocationUtil;

public class MallStoresFragment extends Fragment implements LoaderManager.LoaderCallbacks<Stores>{	
	
	private GridView mStoresGrid;
	private MallStoresAdapter mAdapter;
	private MallStoresScroller mScroller;	
	private View mLoadingList;
	private LinearLayout mEmptyView;
	private Mall mMall;
	private Stores mStores;	
	
	  public static MallStoresFragment newInstance() {
		  return new MallStoresFragment();
	  } 

	 /**
	  * Same behaviour as setMall. initLoader reuses an existing loader with the same id and
	  * redelivers its last data instead of loading again.
	  */
	 public void initFragment(Mall mall)
	 {	       
		 mMall = mall;
		 
		 if (mStores !=null && !mStores.isEmpty())
	       {
	       	mAdapter.setStores(mStores);
	       	this.getLoaderManager().initLoader(5, null, this);
	       }
	 }
	 
	 
	 @Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);    

			 //layout is loaded and ready 
	        mAdapter = new MallStoresAdapter(getActivity(), mStores);   	
	        mStoresGrid.setAdapter(mAdapter);
	        mStoresGrid.setOnItemClickListener(onStoresGridSelected);	        

	       // True when mStores is null or empty.
	       if (mStores !=null && mStores.isEmpty() || mStores == null)
	       {
	       	this.getLoaderManager().initLoader(5, null, this);
	       }
	       
		}
	 
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	    {
	        View rootView = inflater.inflate(R.layout.fragment_mall_stores_grid, container, false);
	        mStoresGrid = (GridView) rootView.findViewById(R.id.storesGridView);
	        mScroller = new MallStoresScroller(getActivity(), this);	        
	        mStoresGrid.setOnScrollListener(mScroller); 	        
	        mLoadingList = rootView.findViewById(R.id.store_search_loading);
	        mEmptyView = (LinearLayout)rootView.findViewById(R.id.no_offers_view);
	        
	        return rootView;
	    }
	  

	
	    /**
	     * Discards the current loader and builds a new one through onCreateLoader, which reads the
	     * scroller's keep-previous flag at that moment.
	     */
	    public void restartLoader() 
	    {
	    	this.getLoaderManager().restartLoader(5, null, this);
	    }
	    
	    
	    public void setMall(Mall mall)
	    {
	    	mMall = mall;
	    	if(mStores !=null && !mStores.isEmpty())
	    	{
	    		mAdapter.setStores(mStores);
	    		
	    		this.getLoaderManager().initLoader(5, null, this);	    		
	    	}	    	
	    }
	 
		 
		 private AdapterView.OnItemClickListener onStoresGridSelected = new AdapterView.OnItemClickListener() {
		        @Override
				public void onItemClick(AdapterView<?> a, View v, int c, long id) {
		          // The clicked position indexes mStores, the same list last given to the adapter.
		          if (mStores!=null && !mStores.isEmpty())
		          {
		        	  Store store = mStores.get(c);
		              if (store != null){	                  
		                  Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
		                  intent.putExtra("storeId", store.getId());
		                  intent.putExtra("trafficSource", Brochure.Source.MALL);
		                  startActivity(intent);
		              }
		          }		        
		        }

		    };

	 
		    
	 @Override
	 public Loader<Stores> onCreateLoader(int id, Bundle args) 
	 {	
		 // Coordinates of the stored user location, formatted as URL parameters, go to the loader.
		 final String locationParams = UserLocationUtil.getUserLocation(getActivity()).getUrlCoordinatesParams();		 
		 // Reads and clears the scroller's flag, so a later load keeps previous results only if
		 // the scroller sets it again.
		 final boolean keepPrevious = mScroller.getAndResetKeepPrevious();
		
		 	// View visibility is changed through runOnUiThread; when results are kept, the grid
		 	// stays visible during the load.
		 	getActivity().runOnUiThread(new Runnable() {
             	@Override
             	public void run() {		 		
		        	 if(!keepPrevious){
		        		 if(mStoresGrid != null)
		        		 {
		        			 mLoadingList.setVisibility(View.VISIBLE);
		        			 mStoresGrid.setVisibility(View.GONE);
		        		 }
		        	 }
             	}          	 		
		 });
		 
      
       // Receives the current stores together with the keep-previous flag.
       return new MallStoresLoader(this.getActivity(), mMall, locationParams, keepPrevious, mStores);     
	}
	 
	 
	 
	@Override
	public void onLoadFinished(Loader<Stores> loader, Stores data) 
	{		
		 // Null or empty data keeps the previous stores in mStores and the adapter, shows the
		 // empty view and leaves the grid visibility unchanged.
		 if (data!=null && !data.isEmpty())
		 {
			mStores = data;
			mAdapter.setStores(data);
			mEmptyView.setVisibility(View.GONE);
			mStoresGrid.setVisibility(View.VISIBLE);
		 }else
		  {
				mEmptyView.setVisibility(View.VISIBLE);
		  }		
			mLoadingList.setVisibility(View.GONE);
			
				// An offset of 0 marks a first page, so the scroller's running total is reset.
				if(MallStoresLoader.getOffset() == 0){
					mScroller.resetPreviousTotal();
				}

	}
	
	
	 @Override
	 public void onLoaderReset(Loader<Stores> loader) {
	    
	}
	
}
