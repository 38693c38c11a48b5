/*
 * Converts a 400 by 400 indexed-colour image into a text pack. setup reads four reference colours
 * from the image and turns every pixel into a colour code. It then cuts header, map, tile and
 * sprite cells out of that code grid, using Element_type layouts and Element_unit copies, and
 * writes them section by section to a timestamped file through the shared output writer. Block
 * origins are chained, so each block's position depends on the size of the one before it. draw
 * then runs once and shows the image with a status line.
 */
import java.io.PrintWriter;

import processing.core.PApplet;
import processing.core.PImage;

public class WPACKer_1_0_4 extends PApplet {
	
	PImage color_scheme;
	PImage img;
	PrintWriter output;
	
	String worldname = "World";
	String authorname = "Your Name Here";
	String input_img= "WPACK_img.png";
    
    /**
     * These initializers run when the sketch object is constructed, so the timestamp is taken once
     * at start-up; nf pads with leading zeros, so month 7 becomes "07".
     */
    int year = year();
    String sy = nf(year,4);
    int month = month();
    String sm = nf(month,2);
    int day = day();
    String sd = nf(day,2);
    int hour = hour();
    String sh = nf(hour,2);
    int minute = minute();
    String smin = nf(minute,2);
    int sec = second();
    String ssec = nf(sec,2);
	
    /**
     * Gives worldname, an underscore, the date as year-month-day digits, another underscore, the
     * time as hour-minute-second digits, then ".txt"; a run in a different second gets a new name.
     */
    String outputfilename = worldname + "_" + sy + sm + sd + "_" + sh + smin + ssec + ".txt";
	
	int border_spacing = 2;
	
	Element_type header;
	Element_unit headerElement[];
	
	Element_type sprite;
	Element_unit spriteElement[];
	
	Element_type tile;
	Element_unit tileElement[];
	
	Element_type map;
	Element_unit mapElement[];
	
	int cols,rows;
	/**
	 * Overwritten for each pixel in setup, so this starting value is never written out.
	 */
	int wc = 8;
	int element_index = 0;
	/**
	 * One code per image pixel in row-major order, index x + y*400: 0 to 3 for a matching
	 * reference colour, 9 otherwise.
	 */
	int[] wpack_colors;
	int[] rgb = new int[3];
	/**
	 * Holds the reference colours sampled from the image; setup overwrites the literal defaults on
	 * the next lines with these.
	 */
	int[][] color_scheme_mat = new int[4][3];
	int[][] pixel_rgb;
	int[] color_scheme_0 = {255,255,255};
	int[] color_scheme_1 = {255,0,0};
	int[] color_scheme_2 = {0,255,0};
	int[] color_scheme_3 = {0,0,255};
	/**
	 * Second copy of reference colour 0, used by the fifth scheme so that colour maps to code 0.
	 */
	int[] color_scheme_0_alt = new int[3];
	
	public void setup(){
		size(400,400);
		cols = 400;
		rows = 400;
		wpack_colors = new int[cols*rows];
		pixel_rgb = new int [cols*rows][3];
		loadPixels();
		// With noLoop, draw runs once after setup finishes, so the file is complete before the
		// status text appears.
		noLoop();
		img = loadImage(input_img);
		img.loadPixels();
		
		img.loadPixels();
		
		for (int i = 0; i < 4; i++) {
			// Reading the index as x + y*400, i = 0 gives 802 (x 2, y 2) and i = 3 gives 856 (x
			// 56, y 2). The image must hold at least 160000 pixels, or the later scan throws
			// ArrayIndexOutOfBoundsException.
			int pixel_index = 2 + 18*i + 800; //Starts 2 pixels in and then goes right by 18 pixels per element. Each row is 18 pixels tall. 
				color_scheme_mat[i][0] = PApplet.parseInt(red(img.pixels[pixel_index]));
				color_scheme_mat[i][1] = PApplet.parseInt(green(img.pixels[pixel_index]));
				color_scheme_mat[i][2] = PApplet.parseInt(blue(img.pixels[pixel_index]));
		}
		
		// Copies the sampled values into the arrays that the Color_scheme objects will hold by
		// reference.
		for(int i = 0; i <  3; i++){
		
			color_scheme_0[i] = color_scheme_mat[0][i];
		
		}
		
		for(int i = 0; i <  3; i++){
			
			color_scheme_1[i] = color_scheme_mat[1][i];
		
		}
		
		for(int i = 0; i <  3; i++){
			
			color_scheme_2[i] = color_scheme_mat[2][i];
			
		}
		
		for(int i = 0; i <  3; i++){
			
			color_scheme_3[i] = color_scheme_mat[3][i];
			
		}
		
		for(int i = 0; i <  3; i++){
			
			color_scheme_0_alt[i] = color_scheme_mat[0][i];
			
		}
				
		// Codes follow position in the sample strip: the first sampled colour gives 0, the second
		// 1, and so on.
		Color_scheme color_scheme_0_mat = new Color_scheme(color_scheme_0,0);
		Color_scheme color_scheme_1_mat = new Color_scheme(color_scheme_1,1);
		Color_scheme color_scheme_2_mat = new Color_scheme(color_scheme_2,2);
		Color_scheme color_scheme_3_mat = new Color_scheme(color_scheme_3,3);
		Color_scheme color_scheme_4_mat = new Color_scheme(color_scheme_0_alt,0);
	  
	  // Checks run in the order 1, 2, 3, then 0 through the fifth scheme; if two reference colours
	  // are equal, the earlier check wins and the later code is never produced.
	  for (int j = 0; j < rows; j++) {
	    for (int i = 0; i < cols; i++) {
	      int pixel_index = i + j*cols;
	      
	      rgb[0] = PApplet.parseInt(red(img.pixels[pixel_index]));
	      rgb[1] = PApplet.parseInt(green(img.pixels[pixel_index]));
	      rgb[2] = PApplet.parseInt(blue(img.pixels[pixel_index]));
	      
	      if ((rgb[0] == color_scheme_1_mat.set_rgb[0]) && (rgb[1] == color_scheme_1_mat.set_rgb[1]) && (rgb[2] == color_scheme_1_mat.set_rgb[2]) ) {
	    	  wc = color_scheme_1_mat.WPACK_color; 
	          }
	      else if ((rgb[0] == color_scheme_2_mat.set_rgb[0]) && (rgb[1] == color_scheme_2_mat.set_rgb[1]) && (rgb[2] == color_scheme_2_mat.set_rgb[2]) ) {
	    	  wc = color_scheme_2_mat.WPACK_color;   
	          }
	      else if ((rgb[0] == color_scheme_3_mat.set_rgb[0]) && (rgb[1] == color_scheme_3_mat.set_rgb[1]) && (rgb[2] == color_scheme_3_mat.set_rgb[2]) ) {
	    	  wc = color_scheme_3_mat.WPACK_color;
	    }
	      else if ((rgb[0] == color_scheme_4_mat.set_rgb[0]) && (rgb[1] == color_scheme_4_mat.set_rgb[1]) && (rgb[2] == color_scheme_4_mat.set_rgb[2]) ) {
	    	  wc = color_scheme_4_mat.WPACK_color;} 
	      else {
	    	  // Any pixel not exactly equal to a reference colour, including near shades, becomes
	    	  // 9.
	    	  wc = 9;
	      }  
	    
	      wpack_colors[i + j * cols] = wc;
	      
	      pixels[pixel_index] = color(rgb[0], rgb[1], rgb[2]);
	     
	    }
	 }
	  
	  	int header_x = 0;
	  	int header_y = 0;

	  	// Header layout is one row of five 16 by 16 cells with border_spacing gaps, so el_height =
	  	// 1*(16+2)+2 = 20.
	  	header = new Element_type(header_x, 
	  			  				  header_y, 
	  			  				  5, 
	  			  				  1, 
	  			  				  border_spacing, 
	  			  				  16, 
	  			                  16);
	  	
	  	headerElement = new Element_unit[5];
	  
	  	for (int j = 0; j < 1; j++) {
	  		  for (int i = 0; i <  5; i++) {
	  	    
	  		  headerElement[element_index] = new Element_unit(header_x,
	  				  header_y,
	  				  16,
	  				  16,
	  				  wpack_colors,
	  				  i,
	  				  j);
	  		  
	  		  element_index++;
		  }
	  }
	
	  element_index = 0;
	  
	  	int map_x = 0;
	  	// Each block starts 16 pixels below the previous block's extent: map_y = 16 + 20 = 36. Map
	  	// cells are 10 wide and 12 tall in two rows of eight, so map.el_height = 2*(12+2)+2 = 30.
	  	int map_y = 16+header.el_height;

	  	map = new Element_type(map_x, 
	  			  			   map_y, 
	  			  			   8, 
	  			  			   2, 
	  			  			   border_spacing, 
	  			  			   10, 
	  			                 12);
	  	
	  	element_index = 0;
	  	
	  	mapElement = new Element_unit[16];
	  
	  	for (int j = 0; j < 2; j++) {
	  		  for (int i = 0; i <  8; i++) {
	  	    
	  		  mapElement[element_index] = new Element_unit(map_x,
	  				  			map_y,
	  				  			10,
	  				  			12,
	  				  			wpack_colors,
	  				  			i,
	  				  			j);
	  		  
	  		  element_index++;
	  	  }
	  }
	  
	  	element_index = 0;
	  
	  	int tile_x = 0;
	  	// tile_y = 36 + 16 + 30 = 82; tiles and sprites share this top edge.
	  	int tile_y = map_y+16+map.el_height;

	  	tile = new Element_type(tile_x, 
	  			  				tile_y, 
	  			  				4, 
	  			  				8, 
	  			  				border_spacing, 
	  			  				16, 
	  			  				16);
	  	
	  	tileElement = new Element_unit[32];
	  	
	  	element_index = 0;
	  
	  	for (int j = 0; j < 8; j++) {
	  		  for (int i = 0; i <  4; i++) {
	  	    
	  		  tileElement[element_index] = new Element_unit(tile_x,
	  				  			 tile_y,
	  				  			 16,
	  				  			 16,
	  				  			 wpack_colors,
	  				  			 i,
	  				  			 j);
	  		  
	  		  element_index++;
	  	  }
	  }
	  
	  	element_index = 0;
	  
	  	// Sprites sit to the right of the tiles: tile.el_width = 4*(16+2)+2 = 74, so sprite_x =
	  	// 90.
	  	int sprite_x = 16+tile.el_width;
	  	int sprite_y = tile_y;
	  
	  	sprite = new Element_type(sprite_x, 
	  			  sprite_y, 
	  			  4, 
	  			  8, 
	  			  border_spacing, 
	  			  16, 
	  			  16);
	  	
	  	element_index = 0;
	  	spriteElement = new Element_unit[32];
	  
	  	// Elements fill row by row, so spriteElement[5] is column 1 of row 1.
	  	for (int j = 0; j < 8; j++) {
	  		  for (int i = 0; i <  4; i++) {
	  	    
	  		  spriteElement[element_index] = new Element_unit(sprite_x,
	  				  			   sprite_y,
	  				  			   16,
	  				  			   16,
	  				  			   wpack_colors,
	  				  			   i,
	  				  			   j);
	  		  
	  		  element_index++;
			  }
	  }
	  
	    element_index = 0;
	  
	    // createWriter opens the file in the sketch folder; arrayprint writes through this same
	    // output field, so every Element_unit must be printed before close.
	    output = createWriter(outputfilename);
	    
		output.println("#");
		output.println(worldname);
		output.println(authorname);
		output.println("This world pack was made with WPACKer, a tool designed by Alex Sample ");
		output.println("Notes: Rename to WPACK when uploading to SD card!");
		output.println("Do not rearrange entries (either sections or assets), World Core processes based on order!");
		output.println("#");
		output.println("/BOOT LOGO/");
		output.println("");
		output.println("[Special Stage Emerald]");
		
		// Only the fifth header cell is written, as the single boot-logo entry.
		headerElement[4].arrayprint();
		
		output.println("");
		output.println("/MAPS/");
		output.println("");
		  // Entry labels are 1-based: mapElement[0] is written under [1].
		  for (int map_index = 0; map_index < 16; map_index++) {
			output.print("[");
			output.print(map_index+1);
			output.print("]");
			output.println("");
			mapElement[map_index].arrayprint();
			output.println("");
		}
		  
		  output.println("/TILES/");
		  output.println("");
		  for (int tile_index = 0; tile_index < 32; tile_index++) {
			output.print("[");
			output.print(tile_index+1);
			output.print("]");
			output.println("");
			tileElement[tile_index].arrayprint();
			output.println("");
		}
		  
		output.println("");
		output.println("/SPRITES/");
		output.println("");
		  for (int sprite_index = 0; sprite_index < 32; sprite_index++) {
			output.print("[");
			output.print(sprite_index+1);
			output.print("]");
			output.println("");
			spriteElement[sprite_index].arrayprint();
			output.println("");
		  }
		  
		output.println("/PALETTES/");
		output.println("");
		  // Seventeen palette headings are written with no data under them.
		  for (int palette_index = 0; palette_index < 17; palette_index++) {
			output.print("[");
			output.print(palette_index+1);
			output.println("]");
			output.println("");
		  }
	
	    // Closing flushes buffered text; without it the file can be left empty or cut short.
	    output.close();
		
	}
	
	public void draw() {
		
	// Stretches the image 1.7 times horizontally across the window.
	image(img, 0, 0, width*1.7f, height*1);
	
	textSize(12);
	String status = outputfilename + " created sucessfully.";
	fill(50);
	text(status, 3, 250, 700, 80);
	
	String errors = "Errors: 0";
	fill(50);
	text(errors, 3, 275, 700, 80);
  }
	
	/**
	 * Describes one block of equal cells. el_height and el_width are the block's full extent,
	 * including a spacing-wide border on each side and between cells. Element_unit does not read
	 * these fields; setup uses them only to place the next block.
	 */
	class Element_type {
 	   
		//instance variables
		int xpos;
		int ypos;
		int cols;
		int rows;
		int spacing;
		int el_sizex;
		int el_sizey;
		int el_height;
		int el_width;
		
	 //Element_type class constructor
	 Element_type(int xpos, int ypos, int cols, int rows, int spacing, int el_sizex, int el_sizey){
	  
	  //assign instance variables
	  this.xpos = xpos;
	  this.ypos = ypos;
	  this.cols = cols;
	  this.rows = rows;    
	  this.spacing = spacing;
	  this.el_sizex = el_sizex;
	  this.el_sizey = el_sizey;
	  el_height = this.rows*(this.el_sizey+this.spacing) + this.spacing;
	  el_width = this.cols*(this.el_sizex+this.spacing) + this.spacing;
	  
	 }
 }
	
	/**
	 * Copies one cell out of the colour-code grid into its own row-major array, which arrayprint
	 * later writes out.
	 */
	class Element_unit {
		 
		//instance variables
		int el_xpos;
		int el_ypos;
		int pixel_cols;
		int pixel_rows;
		int[] elArray;
		int block_i;
		int block_j;
		
		//Element_unit class constructor
		Element_unit(int xpos, int ypos, int pixel_cols, int pixel_rows, int[] source, int block_i, int block_j){
		 
		 //assign instance variables
		 this.pixel_cols = pixel_cols;
		 this.pixel_rows = pixel_rows;
		 this.block_i = block_i;
		 this.block_j = block_j;
		 
		 // Gaps come from the sketch field border_spacing, not from an Element_type, so both must
		 // agree for the layout sums in setup to match.
		 int spacing = border_spacing;
		 
		 elArray = new int[pixel_cols*pixel_rows];
		 
		 // Example: the map cell with block_i 1 and block_j 1 starts at x = 0+2+(10+2)*1 = 14 and
		 // y = 36+2+(12+2)*1 = 52.
		 el_ypos = ypos+spacing+ ((pixel_rows+spacing)*block_j);
		 el_xpos = xpos+spacing+ ((pixel_cols+spacing)*block_i);
		 
		 for (int j = 0; j < pixel_rows; j++) {
		     for (int i = 0; i <  pixel_cols; i++) {
		      
		      // Assumes a source grid 400 wide; a cell reaching past the end of the grid throws
		      // ArrayIndexOutOfBoundsException.
		      int pixel_index = el_xpos + (el_ypos)*400 + (i+400*j);
		      
		      elArray[i+pixel_cols*j]=source[pixel_index];
		    
		     }
		 }
		 
		}  
			
		  /**
		   * Writes pixel_rows lines of pixel_cols codes, each followed by a space, so every line
		   * ends with a trailing space.
		   */
		  public void arrayprint() {
			 
			 for (int j = 0; j < pixel_rows; j++) {
			     for (int i = 0; i <  pixel_cols; i++) {
			       
			       output.print(elArray[i+j*pixel_cols]);
			       output.print(" ");
			       
			      } output.println();
			    
			 }
			 
			}
			}
	
	/**
	 * Pairs a reference colour with the code written for pixels of exactly that colour.
	 */
	class Color_scheme {
		
	 //instance variables
	 int[] set_rgb = new int[3];
	 int WPACK_color;
	 
	 Color_scheme(int[] set_rgb, int WPACK_color){
	  
	  //assign instance variables
	  this.set_rgb = set_rgb;
	  this.WPACK_color = WPACK_color;
	 }
	}

   /**
    * Starts the sketch by class name, passing any command-line arguments after it.
    */
   static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "WPACKer_1_0_4" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
