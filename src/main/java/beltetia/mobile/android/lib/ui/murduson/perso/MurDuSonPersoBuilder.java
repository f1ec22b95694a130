/*
 * Builds a personalised grid of covers from a full MurDuSon by keeping only the items that match
 * the user's favourite artists, ambiances, radios or web radios, scoring them, and laying them out
 * in a rows-by-columns MurItem array. The first nbTopRows rows take the best-scored covers, the
 * rows below take matched items at their own positions, and empty cells are filled at random. Work
 * is done on current; commit() copies it to visible, which getItem reads, and posts
 * UpdateMdsEvent. Favourite-change events on the event bus call reset(), which rebuilds from
 * scratch and commits.
 */
package beltetia.mobile.android.lib.ui.murduson.perso;

import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import beltetia.mobile.android.lib.datas.Ambiance;
import beltetia.mobile.android.lib.datas.AmbianceListe;
import beltetia.mobile.android.lib.datas.MurDuSon;
import beltetia.mobile.android.lib.datas.MurDuSonItem;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.datas.artiste.AlternativeRadio;
import beltetia.mobile.android.lib.events.FavoriArtisteChangeEvent;
import beltetia.mobile.android.lib.events.FavoriChangeEvent;
import beltetia.mobile.android.lib.events.FavorisChangeEvent;
import beltetia.mobile.android.lib.events.UpdateMdsEvent;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonBuilder.MurItem;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

public class MurDuSonPersoBuilder {

	private static final String TAG = LogUtils.getLogTag(MurDuSonPersoBuilder.class);

	private int nbCols;
	private Random random = new Random();

	private int nbTopRows;
	private int nbMdsRows;
	private MurDuSon fullMds;
	/**
	 * Stays -1 until init receives a maxWidth other than -1; getItem and the grid size depend on
	 * it.
	 */
	private int nbTotalRows = -1;

	private int maxWidth = -1;

	/**
	 * current is the grid being built, indexed [row][column]; visible is the grid last published
	 * by commit() and is the only one getItem reads.
	 */
	private MurItem[][] current = null;
	private MurItem[][] visible = null;
	private int size;

	private boolean allowEmpty = false;

	public MurDuSonPersoBuilder( int top , int nbCols ) {
		this.nbTopRows = top;
		this.nbCols = nbCols;

		// Registration with the event bus is what lets the @Subscribe methods below run reset()
		// when favourites change.
		Utils.events.register( this );
	}

	/**
	 * Recomputes the grid shape only when the column count or width changes. With maxWidth=20,
	 * nbCols=4 and top=2, nbTotalRows is 20/4+2=7 and nbMdsRows is 5.
	 */
	private synchronized void init( int nbCols , int maxWidth ){
		if ( this.nbCols != nbCols || this.maxWidth != maxWidth ){
			this.nbCols = nbCols;
			this.maxWidth = maxWidth;
			if ( this.maxWidth != -1 ){

				// tableau des id des covers&radios affichés
				nbTotalRows = maxWidth / nbCols + nbTopRows;
				// A maxWidth smaller than nbCols gives 0 wall rows; one wall row is kept so
				// nbMdsRows never reaches zero, which getItem divides by.
				if ( nbTotalRows <= nbTopRows ){
					Log.e( TAG , "donnees incorrectes : maxWidth=" + maxWidth + ", top=" + nbTopRows + ", total=" + nbTotalRows + ", cols=" + nbCols );
					nbTotalRows = nbTopRows + 1;
				}
				nbMdsRows = nbTotalRows - nbTopRows;

				// si actuel existe , copier celui-ci
				if ( current != null ) {
					// Existing cells are rewrapped in row-major order into the new width, and only
					// while the target row is before the last one. visible is then pointed at the
					// reshaped grid.
					MurItem[][] tmp = new MurItem[this.nbTotalRows][ this.nbCols ];
					int currentX = 0, currentY = 0;
					for ( int column = 0 ; column < current.length ; column++ ){
						MurItem[] rows = current[column];
						for ( int row = 0 ; row < rows.length ; row++ ){
							if ( currentX < tmp.length - 1 ){
								tmp[currentX][currentY] = rows[row];

								currentY += 1;
								if ( currentY >= nbCols ){
									currentX +=1;
									currentY = 0;
								}
							}
						}
					}
					current = tmp;
					visible = current;
				}
			}
		}
	}

	private void update( boolean forceReset ){
		init( nbCols , fullMds.getMaxWidth() );

		List<MurDuSonItem> rawItems = new ArrayList<>();
		rawItems.addAll( Arrays.asList( fullMds.getItems() ) );

		MurItem[][] tmp = new MurItem[nbTotalRows][nbCols];
		// Unless a reset is forced, the previous layout is carried over cell by cell in row-major
		// order, up to the smaller of the two cell counts, so covers stay where they were.
		if ( current != null && !forceReset && current.length > 0 && tmp.length > 0 ){
			for ( int i = 0 ; i < tmp[0].length * tmp.length && i < current[0].length * current.length ; i++ ){
				tmp[i/tmp[0].length][i%tmp[0].length] = current[i/current[0].length][i%current[0].length];
			}
		}

		List<MurDuSonItem> items = new ArrayList<>();
		// calculer les poids
		List<String> idsArtistes = Utils.config.getArtistesFavorisIds();
		List<String> idsRadioOrWebRadio = Utils.config.getRadiosFavoritesIds();
		List<String> idsAmbiances = Utils.config.getAmbiancesFavoritesIds();

		// Walks backwards so rawItems.remove(i) never shifts an index not yet visited. Afterwards
		// rawItems holds only items with at least one match.
		for ( int i = rawItems.size() - 1  ; i >= 0 ; i-- ){
			MurDuSonItem item = rawItems.get( i );
			// poids is the highest weight among matched categories, and nbMatches counts the
			// categories matched. Example: favourite artist plus favourite radio gives
			// poids=max(4,2)=4 and nbMatches=2.
			int poids = 0;
			int nbMatches = 0;



			String artisteId = item.getIdArtiste();
			if ( idsArtistes.contains( artisteId ) ){
				poids = POIDS_ARTISTE;
				nbMatches++;
				item.setMdsPersoCritere( Utils.datas.getCacheArtiste( artisteId ) );
			}

			boolean ambianceOK = false;
			for ( Iterator<String> it = item.getIdAmbiancesArtiste().iterator() ; !ambianceOK && it.hasNext() ; ){
				String id = it.next();
				if ( idsAmbiances.contains( id ) ) {
					ambianceOK = true;
					nbMatches++;
					if ( poids < POIDS_AMBIANCE ) {
						item.setMdsPersoCritere( Utils.datas.getAmbiance( id ) );
					}
				}
			}
			if ( ambianceOK ) poids =  Math.max( poids , POIDS_AMBIANCE );


			boolean radioOK = false;
			boolean webRadioOK = false;

			// Alternative radios are checked first and the main radio last. The loop stops once
			// both a radio and a web radio have matched.
			List<String> radiosOuWebRadios = new ArrayList<>();
			for ( AlternativeRadio altRadio : item.getAlternativeRadios() ){
				radiosOuWebRadios.add( altRadio.getId() );
			}
			radiosOuWebRadios.add( item.getRadioId() );

			for ( Iterator<String> it = radiosOuWebRadios.iterator() ; ( !radioOK || !webRadioOK)  && it.hasNext() ; ){
				String idRadioOrWebRadio = it.next();
				Radio r = Utils.datas.getRadioOrWebRadio(idRadioOrWebRadio);

				if ( idsRadioOrWebRadio.contains( idRadioOrWebRadio ) && r!=null ) {
					if ( r.isWebRadio() ) {
						webRadioOK = true;
						if ( poids < POIDS_WEBRADIO ) {
							item.setMdsPersoCritere( r );
						}
					} else {
						radioOK = true;
						if ( poids < POIDS_RADIO ) {
							item.setMdsPersoCritere( r );
						}
					}
				}

				// si ambiance pas encore choisie :
				if ( !ambianceOK && r != null ) {
					for (Iterator<AmbianceListe> it2 = r.getAmbiances().iterator() ; !ambianceOK && it2.hasNext() ;) {
						String code = it2.next().getCode();
						Ambiance ambRadio = Utils.datas.getAmbianceByCode(code);
						if (ambRadio != null) {
							String id = ambRadio.getId();
							if (idsAmbiances.contains(id)) {
								ambianceOK = true;
								nbMatches++;
								if (poids < POIDS_AMBIANCE) {
									item.setMdsPersoCritere(Utils.datas.getAmbiance(id));
								}
							}
						}
					}

					if ( ambianceOK ) poids =  Math.max( poids , POIDS_AMBIANCE );
				}
			}
			if ( radioOK ) {
				poids =  Math.max( poids , POIDS_RADIO );
				nbMatches++;
			}
			if ( webRadioOK ) {
				poids =  Math.max( poids , POIDS_WEBRADIO );
				nbMatches++;
			}

			item.setMdsPersoPoids( poids );
			item.setMdsPersoNbMatches( nbMatches );
			if ( nbMatches > 0 ){
				items.add( item );
			} else {
				rawItems.remove( i );
			}
		}
		// Sorts by weight, highest first, then by number of matches. Collections.sort is stable,
		// so ties keep the reversed source order built above.
		Collections.sort( items , new Comparator<MurDuSonItem>() {
			@Override
			public int compare( MurDuSonItem lhs , MurDuSonItem rhs ){
				// poids le plus fort en premier, puis le plus de criteres
				if ( lhs.getMdsPersoPoids() != rhs.getMdsPersoPoids() ){
					return Integer.compare( rhs.getMdsPersoPoids() , lhs.getMdsPersoPoids() );
				}
				return Integer.compare( rhs.getMdsPersoNbMatches() , lhs.getMdsPersoNbMatches() );
			}
		} );

		// tableau de toutes les covers proposees
		Set<String> coverIds = new HashSet<>();
		// Collected from the filtered rawItems, so a carried-over cell whose cover no longer
		// matches any favourite is cleared below.
		for ( MurDuSonItem item : rawItems ){
			coverIds.add( item.getCoverId() );
		}

		// bien copier tous les coverId
		Set<String> topIds = new HashSet<>();
		for ( int x = 0 ; x < tmp.length ; x++ ){
			MurItem[] rows = tmp[x];
			for ( int y = 0 ; y < rows.length ; y++ ){
				MurItem rowItem = rows[y];
				if ( rowItem != null ){
					if ( rowItem.coverId != null ){
						if ( !coverIds.contains( rowItem.coverId ) ){
							rowItem.coverId = null;
						} else if ( x < nbTopRows ){
							topIds.add( rowItem.coverId );
						}
					}
				} else {
					// Null cells are replaced so that every later pass can read rowItem.coverId
					// without a null check.
					rows[y] = new MurItem();
				}
			}
		}

		if ( items != null && items.size() > 0 ) {
			// remplir le top en avec ceux marqués
			for ( int x = 0 ; x < nbTopRows ; x++ ){
				MurItem[] rows = tmp[x];
				for ( int y = 0 ; y < nbCols ; y++ ){
					MurItem rowItem = rows[y];
					if ( rowItem.coverId == null ){
						MurDuSonItem uneCover = null;
						for ( Iterator<MurDuSonItem> it = items.iterator() ; uneCover == null && it.hasNext() ;  ){
							uneCover = it.next();
							if ( topIds.contains( uneCover.getCoverId() ) ){
								uneCover = null;
							}
						}
						if ( uneCover == null ){
							// pas de cover pas trouvée, all random please
							uneCover = items.get( random.nextInt( items.size() ) );
						}
						// cover trouvé, marquons le
						rowItem.coverId = uneCover.getCoverId();
						rowItem.radioId = uneCover.getRadioId();
						rowItem.critereMDSP = uneCover.getMdsPersoCritere();
						topIds.add( uneCover.getCoverId() );
					}
				}
			}

			// fusionner avec les autres si l'ecran est vide
			// remplir le top en avec un ou les autres si vide
			for ( int x = 0 ; x < nbTopRows ; x++ ){
				MurItem[] rows = tmp[x];
				for ( int y = 0 ; y < nbCols ; y++ ){
					MurItem rowItem = rows[y];
					if ( rowItem.coverId == null ){
						MurDuSonItem uneCover = rawItems.get( random.nextInt( rawItems.size() ) );
						// cover trouvé, marquons le
						rowItem.coverId = uneCover.getCoverId();
						rowItem.radioId = uneCover.getRadioId();
						rowItem.critereMDSP = uneCover.getMdsPersoCritere();
					}
				}
			}
		}

		size = rawItems.size();
		// position is a row-major index into the wall rows: with nbCols=4, position 9 gives x=2,
		// y=1, which is grid row 2+nbTopRows. Positions past the last wall row are ignored.
		for ( MurDuSonItem item : rawItems ){
			int position = item.getPosition();
			int x = position/nbCols;
			int y = position - nbCols*x;
			if ( x < nbMdsRows ){
				MurItem rowItem = tmp[x + nbTopRows][y];
				if ( item.getCoverId().equals( rowItem.coverId ) &&
					 item.getRadioId().equals( rowItem.radioId ) ){
					// la cover n'a pas changé
				} else {
					// update de la cover
					rowItem.coverId = item.getCoverId();
					rowItem.radioId = item.getRadioId();
					rowItem.critereMDSP = item.getMdsPersoCritere();
				}
			}
		}

		// fusionner avec les autres si l'ecran est vide
		if ( !allowEmpty && rawItems != null && rawItems.size() > 0 ){
			// remplir le mds en avec un ou les autres si vide
			for ( int x = nbTopRows ; x <= nbTotalRows - 1  && x < tmp.length ; x++ ){
				MurItem[] rows = tmp[x];
				for ( int y = 0 ; y < nbCols ; y++ ){
					MurItem rowItem = rows[y];
					if ( rowItem.coverId == null ){
						MurDuSonItem uneCover = rawItems.get( random.nextInt( rawItems.size() ) );
						// cover trouvé, marquons le
						rowItem.coverId = uneCover.getCoverId();
						rowItem.radioId = uneCover.getRadioId();
						rowItem.critereMDSP = uneCover.getMdsPersoCritere();
					}
				}
			}
		}

		// Only current changes here; nothing reaches visible until commit().
		current = tmp;
	}

	public void commit(){
		visible = current;
		Utils.events.post( new UpdateMdsEvent());
	}

	@Override
	protected void finalize() throws Throwable {
		Utils.events.unregister( this );
		super.finalize();
	}



	/**
	 * Rows past the grid wrap around the wall rows while keeping the top rows fixed. With top=2,
	 * nbMdsRows=5 and nbTotalRows=7, x=9 maps to (9-2)%5+2=4. Any other out-of-range index returns
	 * null via the caught exception.
	 */
	public MurItem getItem( int x , int y ){
		if ( visible == null ) return null;
		else if ( x >= nbTotalRows ){
			x = ( x - getTopRows() ) % nbMdsRows + getTopRows();
		}
		try {
			return visible[x][y];
		} catch ( Exception e ){
			return null;
		}
	}

	public int getNbCols(){
		return nbCols;
	}

	public int getSize(){
		return size;
	}

	public int getTopRows(){
		return nbTopRows;
	}

	/**
	 * Reports 0 until a grid has been published, even if nbTotalRows is already known.
	 */
	public int getTotalRows(){
		if ( visible == null ) return 0;
		return nbTotalRows;
	}

	/**
	 * Matches getItem, which maps any row index at or past the end back into the wall rows.
	 */
	public boolean isInfinite(){
		return true;
	}

	@Subscribe
	public void onFavoriAmbianceChangeEvent(FavoriArtisteChangeEvent event){
		reset();
	}

	@Subscribe
	public void onFavoriArtisteChangeEvent(FavoriArtisteChangeEvent event){
		reset();
	}

	@Subscribe
	public void onFavoriChangeEvent( FavoriChangeEvent event ){
		reset();
	}

	@Subscribe
	public void onFavorisChangeEvent( FavorisChangeEvent event ){
		reset();
	}

	/**
	 * Does nothing until update(MurDuSon) has supplied a full MDS. Otherwise it rebuilds without
	 * reusing the previous layout and publishes the result at once.
	 */
	public void reset() {
		if ( fullMds != null ) {
			update( true );
			commit();
		}
	}

	/**
	 * With maxWidth still -1, only the column count is stored and no grid is built.
	 */
	public void setNbCols(int cols) {
		init( cols, maxWidth );
	}

	/**
	 * Builds a layout that keeps existing covers where possible, but does not publish it; commit()
	 * must be called for getItem to see it.
	 */
	public void update( MurDuSon mds ){
		// un nouveau MDS complet est arrive
		Log.d( TAG, "newFullMds " + mds.getItems().length );
		fullMds = mds;

		update( false );
	}


	/**
	 * Weights used to rank matched items: artist 4, ambiance 3, radio 2, web radio 1. An item's
	 * weight is the highest among its matched categories.
	 */
	private int POIDS_AMBIANCE = 3;
	private int POIDS_ARTISTE = 4;
	private int POIDS_RADIO = 2;
	private int POIDS_WEBRADIO = 1;

}
