/*
 * Loads, stores and draws a scrolling tile map for one game level at a time, together with a fixed
 * pool of 64 sprites placed on it. Each level grid cell is a packed int: the low byte picks a row
 * of tileInfo for drawing and passability, bits 8–15 give a sprite kind, and the top byte gives an
 * action number that selects a row of an action table and its texts. enterLevel or readState
 * unpacks a level into tileGrid and the sprite pool, while scrollCamera and updateBounds keep the
 * offsets and the visible cell range in step. drawMap and then renderScene paint only while
 * needsRedraw is set. A level stored as a one-cell grid is built through loadLevel from the
 * levelMaps passed to the constructor, and save and load must keep the same order: two offsets,
 * then every sprite slot.
 */
package MelvaNor;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state of the current level only: tileGrid, levelIndex and the offsets are replaced on
 * each level switch, while the sprite objects and every table live as long as the map.
 */
public class TileMap{
    /**
     * The tiles sit side by side in one row of this image, each tileSize pixels wide, so drawMap
     * selects a tile by shifting the whole image left and clipping to one cell.
     */
    private Image mapImage;				//基本地图图片
    /**
     * Taken from the tile image's height in the constructor, so tiles are square; every pixel
     * position in this class becomes a cell index by dividing by it.
     */
    private int tileSize;				//图片大小
    /**
     * Indexes tileTypes, actionTable, dialogTexts and levelNames. It is not an index into
     * levelMaps, eventTable or sceneTexts; loadLevel gets that index as its own argument.
     */
    private int levelIndex;				//关卡编号
    private Random random;
    /**
     * One grid per level, row by row. Example: 16778527 is (1 << 24) + (5 << 8) + 31, so the cell
     * draws tile 31, holds a kind-5 event sprite and uses action 1. A level given as the single
     * cell {{0}} is not laid out here; its value names the levelMaps entry to load.
     */
    private int[][][] tileTypes = {		//地图块
    		{{30,16778527,33,33,29,29,34,29,28,28,30,29},
    		 {28,33554688,29,0,0,0,0,0,25,20,20,20},
    		 {29,0,0,0,28,28,29,25,17,14,14,14},
    		 {30,50332960,29,29,29,25,20,17,14,14,14,14},
    		 {28,29,29,28,25,67109393,14,14,14,14,14,19},
    		 {25,20,20,20,17,19,22,22,22,22,22,27},
    		 {17,14,14,14,19,27,29,29,29,28,28,30},
    		 {19,22,22,22,27,83886336,0,0,0,0,0,0},
    		 {27,29,28,100664064,28,0,0,0,0,29,0,0},
    		 {29,29,33,0,0,0,28,33,0,29,0,29},
    		 {30,29,28,33,117441824,29,29,33,0,134217984,0,28},
    		 {30,29,28,28,29,29,28,29,150996255,167773440,0,29},
    		 {29,29,28,28,28,0,0,0,0,1,5,4},
    		 {29,29,28,0,0,0,28,29,1,9,35,12},
    		 {29,28,0,0,29,28,28,1,9,13,36,13},
    		 {0,0,33,33,28,29,1,9,35,13,35,11}},
    		 
    		{{29,30,28,28,28,33,16778528,28,28,28,28,28,28,28,33555744,0,28,29,30,30},
    		 {30,28,28,28,28,33,0,29,0,0,0,0,0,28,33,0,0,0,0,28},
    		 {28,28,0,0,33,28,301991168,29,0,33,33,33,0,28,28,28,28,28,0,0},
    		 {28,25,24,0,0,0,0,0,0,0,0,0,50331904,0,0,67109120,0,28,0,28},
    		 {33,21,16,24,29,28,29,29,28,0,30,29,0,33,0,0,0,28,0,28},
    		 {83886848,21,14,16,20,20,24,34,28,0,29,30,0,100664607,0,28,28,30,0,33},
    		 {25,17,14,14,14,14,16,24,28,0,117440768,0,134217984,0,0,28,33,0,150995200,0},
    		 {26,22,18,14,14,14,14,23,29,28,167772416,0,0,28,28,28,0,0,29,0},
    		 {4,0,26,18,14,14,14,16,24,28,0,0,184549632,28,29,0,0,29,33,0},
    		 {12,4,29,21,14,14,14,201327123,27,28,0,0,0,28,29,0,30,30,33,0},
    		 {35,8,28,21,14,14,19,27,0,28,28,28,28,28,34,0,29,218105120,34,0},
    		 {11,3,25,17,19,22,27,0,0,0,0,0,0,0,0,0,0,0,0,0},
    		 {8,25,17,19,27,0,0,0,29,0,0,29,29,30,0,33,28,33,0,0},
    		 {8,21,19,27,0,0,29,28,30,0,29,29,29,29,0,33,1,5,5,4},
    		 {8,26,27,0,0,30,28,28,0,0,234882335,33,33,29,0,251659551,6,35,35,268436236},
    		 {12,5,5,4,30,29,28,285213440,0,0,0,0,0,0,0,0,6,13,13,36}},
    		
    		{{30,30,28,28,28,30,30,30,29,29,29,29,28,28,28,28,28,0,0,16778528},
    		 {30,28,0,0,0,0,33,0,0,0,0,29,28,28,28,28,0,0,0,33},
    		 {30,28,0,0,33554688,50331904,33,67109120,83886336,0,0,100664576,117441824,28,28,29,25,24,29,28},
    		 {28,28,0,0,0,0,0,134217984,0,0,0,29,28,28,29,25,17,23,28,29},
    		 {28,28,0,0,0,0,29,0,0,0,0,29,28,29,25,17,14,23,28,28},
    		 {28,28,33,0,33,29,31,33,33,33,28,28,28,25,17,14,14,23,0,28},
    		 {28,28,0,0,150995200,0,33,0,0,0,0,0,28,21,14,14,14,23,0,167772928},
    		 {28,28,0,184549632,201326848,0,28,218104064,0,234881280,0,251658496,28,21,14,14,14,16,24,0},
    		 {28,28,0,0,268435712,0,0,0,0,0,285212928,0,28,21,14,14,14,14,16,24},
    		 {29,28,0,301990144,318767360,335544576,28,352321792,0,0,369099008,0,28,21,14,14,14,14,14,16},
    		 {29,28,0,0,0,0,28,0,0,385876224,0,402653440,0,26,22,22,18,14,14,15},
    		 {29,28,28,28,28,28,28,28,28,28,28,28,28,0,0,0,26,18,14,14},
    		 {0,419431168,0,28,28,28,28,28,28,28,28,28,28,0,0,0,0,26,18,14},
    		 {0,0,0,0,0,0,0,28,28,28,28,28,28,28,28,0,0,0,21,14},
    		 {0,28,28,29,0,0,1,5,5,5,5,5,4,34,0,0,0,25,17,14},
    		 {28,28,28,29,29,0,9,35,36,36,35,13,12,4,0,0,25,17,14,14}},
    		 
    		{{29,29,28,28,30,30,29,28,28,28,29,29,28,0,16778240,0},
    		 {28,33555743,33,33,29,28,30,33,28,29,29,50332959,28,29,28,0},
    		 {29,0,0,0,29,0,0,0,28,29,33,0,0,0,1,9},
    		 {28,1,67109125,83886341,4,0,0,0,28,28,33,29,28,1,9,35},
    		 {29,6,13,13,100663560,29,29,134217985,4,28,28,0,0,6,35,35},
    		 {30,2,150995207,167772423,3,29,33,6,8,28,30,0,0,2,10,35},
    		 {30,0,0,33,0,0,33,6,8,28,34,0,28,0,2,10},
    		 {28,33,184549632,30,33,0,28,201326850,3,28,28,28,28,0,0,6},
    		 {28,0,0,0,0,218105088,234881280,0,0,29,33,251659552,28,28,0,2},
    		 {28,0,0,29,117441824,0,28,28,28,29,0,0,0,0,0,0},
    		 {29,0,268435712,28,29,34,0,30,29,29,0,0,28,29,0,28},
    		 {28,0,0,28,25,24,0,29,29,28,0,0,29,29,28,28},
    		 {28,29,28,28,21,16,24,29,28,0,0,28,30,285213983,0,0},
    		 {31,33,0,25,17,14,16,24,28,0,0,28,28,32,0,0},
    		 {33,0,25,17,14,15,14,23,29,28,0,0,28,28,0,33},
    		 {0,25,17,14,14,14,14,23,29,28,28,0,0,28,0,33},
    		 {25,17,14,14,14,15,14,16,24,29,28,28,0,0,0,301991200},
    		 {17,14,14,14,14,14,14,14,16,24,29,28,28,0,0,28},
    		 {22,318767638,22,18,14,15,14,14,14,16,24,29,28,28,0,0},
    		 {28,0,30,26,18,14,14,15,14,14,16,24,29,29,28,0},
    		 {28,0,30,29,26,18,14,14,14,14,14,16,20,24,28,0},
    		 {28,0,0,0,0,26,18,14,14,14,14,14,15,23,0,0},
    		 {33,335545632,0,28,28,29,26,18,14,14,14,14,14,23,0,28},
    		 {33,33,33,33,30,30,29,26,18,14,14,14,14,23,29,30}},
    		 
    		{{29,33,33,25,17,14,14,14,14,14,14,14,14,19,22,22,33554966,18,14,14,14,14,14,14,14,14,14},
    		 {16778496,0,25,17,14,14,14,14,14,15,14,14,19,27,0,0,0,26,18,14,15,14,14,19,22,18,14},
    		 {0,25,17,19,22,67109398,18,14,14,14,14,14,23,0,385876736,0,0,0,21,14,14,14,14,23,28,21,14},
    		 {50332180,17,19,27,0,0,21,14,14,14,14,14,16,24,0,0,0,83886625,17,14,14,14,14,16,20,17,14},
    		 {14,14,23,0,0,0,21,14,14,14,14,14,14,16,20,20,20,17,14,14,14,14,14,14,14,14,14},
    		 {14,14,16,20,100663828,20,17,14,14,14,14,14,14,14,14,14,14,14,14,14,19,22,18,14,14,14,15},
    		 {14,14,14,14,14,14,14,14,14,15,14,14,14,14,14,14,14,14,14,19,27,0,26,18,14,14,14},
    		 {14,15,14,14,14,14,14,14,14,14,14,14,14,14,14,15,14,14,15,23,0,0,0,117441050,18,14,14},
    		 {14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,23,0,402653952,0,0,21,14,14},
    		 {14,14,14,19,18,14,14,14,14,14,14,19,22,134218262,22,22,18,14,14,23,0,0,0,25,17,14,14},
    		 {14,14,19,27,26,18,14,15,14,14,19,27,0,0,0,536872224,26,18,14,16,24,0,150995481,17,14,14,14},
    		 {14,19,27,0,0,167772693,14,14,14,19,27,0,0,29,0,29,29,21,14,14,16,20,17,14,14,14,14},
    		 {19,27,0,0,0,21,14,14,14,23,0,184549632,201326848,0,218104064,0,33,21,14,14,14,14,14,19,22,503317014,18},
    		 {23,419431168,0,0,25,17,14,14,14,23,0,0,234881280,0,251658496,0,0,21,14,14,14,14,19,27,0,0,21},
    		 {23,0,0,25,17,14,14,14,14,23,33,0,29,268435712,29,0,0,21,14,14,14,14,23,0,0,436208384,21},
    		 {23,0,285213209,17,14,14,14,14,14,16,24,0,0,0,0,0,25,17,14,14,15,14,23,0,0,0,21},
    		 {16,20,17,14,14,14,15,14,14,14,16,24,0,0,0,25,17,14,14,14,14,14,23,0,0,486539810,17},
    		 {14,14,14,14,14,14,14,14,14,14,14,16,20,301990420,20,17,14,14,14,14,14,14,16,20,20,17,14},
    		 {14,14,14,14,19,22,18,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,19,18,19},
    		 {14,14,14,19,27,0,26,18,14,14,14,14,14,14,14,14,14,14,15,14,15,14,15,19,27,26,27},
    		 {14,14,14,23,0,0,0,21,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,23,0,28,28},
    		 {14,14,19,27,0,0,0,318767637,14,14,14,14,19,22,335544854,22,18,14,14,14,14,14,19,27,0,30,30},
    		 {14,14,23,0,452985600,0,25,17,14,14,14,19,27,0,0,0,26,18,14,14,14,14,23,0,0,0,0},
    		 {14,14,23,0,0,25,17,14,14,14,14,23,0,0,469762816,0,25,17,14,14,14,19,27,0,0,33,0},
    		 {14,14,16,352322068,20,17,14,14,14,14,14,16,20,20,369099284,20,17,14,14,14,19,27,0,29,0,33,30},
    		 {14,15,14,14,14,14,14,14,15,14,14,14,14,14,14,14,14,15,14,19,27,0,29,28,34,30,30},
    		 {14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,19,27,0,28,29,28,0,0,520095006}}, 
    		 
    		 {{0}}, 
    		 
    		{{11,3,29,29,29,29,29,28,28,29,16778240,0,0,28,28,28,28,28,0,0,31,28,28,28,28,0,0,28,28},
    		 {3,0,0,33,33,33,33,33,34,33,33,33,34,33,33,33,34,33,33,33,33,33,33,0,28,28,0,28,28},
    		 {29,33,0,0,0,0,0,33554688,0,50331904,0,0,0,0,0,67109120,0,83886336,0,0,0,0,0,33,0,28,0,0,0},
    		 {29,33,0,33,33,33,33,33,117440768,33,33,33,134217984,33,33,33,150995200,33,33,33,33,0,0,33,0,28,28,0,0},
    		 {28,33,0,33,0,0,0,0,167772416,0,0,0,0,0,0,0,0,0,0,0,0,33,0,33,0,0,28,28,0},
    		 {28,33,0,33,0,33,33,33,0,33,33,33,0,33,33,33,0,33,33,33,0,33,0,33,28,0,0,29,28},
    		 {100664064,33,0,33,0,33,0,0,0,201326848,0,0,218104064,0,0,234881280,0,318767360,0,33,0,33,0,33,28,0,0,29,29},
    		 {0,33,251658496,33,0,33,0,28,25,20,20,20,20,20,20,24,28,28,0,33,0,33,268435712,33,28,28,0,0,29},
    		 {34,34,0,285212928,0,0,301990144,28,21,14,14,14,15,14,14,16,24,28,0,0,335544576,352321792,0,34,0,0,0,0,0},
    		 {0,33,0,33,369099008,33,0,25,17,14,14,14,385876239,14,14,14,16,24,0,33,0,33,402653440,33,28,0,0,0,0},
    		 {0,33,0,33,0,33,0,21,14,14,14,14,15,14,14,14,14,23,0,33,0,33,0,33,28,28,29,28,28},
    		 {28,33,0,33,0,33,0,21,14,14,14,14,15,14,14,14,14,23,0,33,0,33,0,33,28,28,29,28,28},
    		 {28,0,0,33,0,0,436207872,21,15,452985103,15,15,469763343,15,15,486539535,15,23,503316736,0,0,33,0,33,28,28,0,28,28},
    		 {28,33,0,33,0,33,0,21,14,14,14,14,15,14,14,14,14,23,0,33,0,33,0,33,0,0,0,28,28},
    		 {28,33,0,33,0,33,0,21,14,14,14,14,15,14,14,14,14,23,0,33,0,33,0,33,0,28,0,0,1},
    		 {28,33,0,33,0,33,0,26,18,14,14,14,520093967,14,14,14,19,27,0,33,0,33,536871168,33,0,28,0,1,9},
    		 {28,34,0,553648384,0,0,570425600,28,26,18,14,14,15,14,14,19,27,28,587202816,0,603980032,620757248,0,34,34,28,1,9,35},
    		 {28,33,637534464,33,0,33,0,28,28,26,22,22,22,22,22,27,28,28,0,33,0,33,654311680,33,28,28,6,35,35},
    		 {28,33,34,33,0,33,0,0,0,671088896,0,0,687866112,0,0,704643328,0,0,0,33,0,33,0,33,28,29,2,10,35},
    		 {28,33,0,33,0,33,33,33,0,33,33,33,0,33,33,33,0,33,33,33,0,33,0,33,28,754975744,0,2,7},
    		 {28,33,0,33,0,0,0,0,721420544,0,0,0,0,738197760,0,0,0,184549632,0,0,0,33,0,33,28,29,29,33,33},
    		 {419431712,33,34,0,33,33,33,33,0,33,33,33,0,33,33,33,788529408,33,33,33,33,33,0,33,28,29,28,29,28},
    		 {0,33,0,0,0,0,0,822083840,838861056,0,0,0,0,0,0,855638272,0,0,0,0,0,0,0,34,34,0,34,29,29},
    		 {0,33,33,33,33,33,33,33,34,33,33,33,33,33,33,33,34,33,33,33,33,33,28,29,29,28,0,29,28},
    		 {34,0,771753248,29,29,29,29,29,29,29,29,29,28,28,28,28,28,28,28,28,28,0,0,0,0,0,0,29,28},
    		 {805306624,0,0,0,0,0,0,34,29,29,0,0,0,28,28,29,28,28,29,29,28,0,872415488,33,889192704,0,28,28,28},
    		 {0,0,0,0,28,0,28,905969920,0,0,0,0,0,0,0,29,29,29,29,28,28,0,922747136,0,0,939524352,28,29,28},
    		 {0,28,0,28,28,28,0,0,0,0,0,0,0,0,0,0,28,28,28,28,28,28,956301568,0,973078784,0,28,29,29},
    		 {28,28,28,28,28,28,28,0,0,0,29,29,25,20,20,20,24,0,0,33,28,0,989856000,0,33,0,28,28,28},
    		 {28,28,28,28,28,1006634272,0,0,0,0,29,25,17,14,14,14,16,24,0,0,28,0,1023410432,0,0,1040187648,0,0,0},
    		 {28,33,33,0,0,0,0,0,0,25,20,17,14,14,14,14,14,16,24,0,0,1056964864,0,0,1073742080,0,0,0,0}},
    	  };
    /**
     * Supplied by the constructor's caller and read only by loadLevel, which picks an entry with
     * the value stored in a one-cell tileTypes level.
     */
    private int[][][] levelMaps;				//关卡对应的地图
    /**
     * Action rows for the levelMaps levels, looked up at action - 1. The first element selects the
     * behaviour: 10 places the scene at that cell and passes elements 1 and 2 to MazeScene.reset,
     * as with {10,2000,3} for action 22 of the first entry; any other value hands the whole row to
     * a sprite.
     */
    private int[][][] eventTable = {			//地图事件信息表
    		{{4,4,10,0,1},{4,4,4,0,1},{4,1,1,0,1},{4,3,11,0,1},{0},{0},{3,2},{0},
    		 {4,1,6,0,1},{0},{0},{0},{4,3,8,0,1},{0},{4,3,6,0,1},{0},{4,1,12,0,1},
    		 {4,3,2,0,1},{4,2,2,0,1},{4,2,8,0,1},{4,2,14,0,1},{10,2000,3}}, 
    		 
    		{{4,0,0,1,0},{4,0,0,6,0},{4,0,0,12,0},{4,2,0,2,0},{4,4,4,15,2},{4,4,7,15,2},
    		{4,2,0,7,0},{4,5,0,12,0},{4,5,0,10,0},{4,5,0,2,0}},
    		
    		{{4,0,2,15,3},{4,0,8,15,3},{4,0,14,15,3},{4,1,15,2,2},{4,3,0,2,0},
    		 {4,1,15,7,2},{4,3,0,11,0},{4,3,0,14,0},{4,5,1,0,1},{4,5,5,0,1}},
    		 
    		{{4,0,15,13,2},{4,0,15,9,2},{4,0,15,7,2},{4,0,15,4,2},{4,2,15,2,2},
    		 {4,4,0,3,0},{4,2,15,11,2},{4,4,0,11,0},{4,2,15,14,2},{4,5,15,4,2},
    		 {4,5,15,13,2}},
    		 
    		{{4,0,11,0,1},{4,0,5,0,1},{4,3,15,3,2},{4,1,0,3,0},{4,1,0,7,0},
    		{4,3,15,11,2},{4,5,11,15,3},{4,5,5,15,3},{4,5,1,15,3}},  
    		
    		{{4,2,1,15,3},{4,2,5,15,3},{4,1,13,15,3},{4,3,4,15,3},{4,1,5,15,3},
    		 {4,3,13,15,3},{4,4,14,15,3},{4,4,10,15,3},{4,4,4,15,3},{4,1,3,15,3}},
    		};
    /**
     * Texts for the levelMaps levels, parallel to eventTable and looked up at action - 1. Only the
     * first entry has any; the others are empty, which is why loadLevel passes null texts when the
     * array is empty.
     */
    private String [][][] sceneTexts = {		//地图场景文字
    		{new String[0], new String[0], new String[0], new String[0],
    		{"\u4f60\u4f7f\u52b2\u6447\u4e86\u6447\u8fd9\u68f5\u6811\uff0c\u4f46\u662f\u6ca1\u6709\u6548\u679c"},
    		{"\u4f60\u4e0a\u524d\u4f7f\u52b2\u6447\u4e86\u6447\uff0c\u4f46\u662f\u6ca1\u6709\u6548\u679c"},
    		{"\u4f60\u770b\u5230\u8fd9\u68f5\u6811\u6709\u4e9b\u5f02\u6837\uff0c\u4e0a\u524d\u4f7f\u52b2\u6447\u4e86\u6447\uff0c\u6811\u4e0b\u5c45\u7136\u9732\u51fa\u4e00\u4e2a\u6d1e\uff0c\u4f60\u5fc3\u4e2d\u4e00\u559c\uff0c\u8d76\u7d27\u8df3\u4e86\u4e0b\u53bb\u3002",
    		 "\u4f60\u770b\u5230\u8fd9\u68f5\u6811\u6709\u4e9b\u5f02\u6837\uff0c\u4e0a\u524d\u6447\u4e86\u6447\uff0c\u4f46\u662f\u6ca1\u6709\u6548\u679c\u3002"},
    		{"\u4f60\u770b\u5230\u8fd9\u68f5\u6811\u6709\u4e9b\u5f02\u6837\uff0c\u4e0a\u524d\u4f7f\u52b2\u6447\u4e86\u6447\uff0c\u4f46\u662f\u6ca1\u6709\u6548\u679c"},
    		new String[0],
    		{"[F]\u795e\u79d8\u8001\u4eba[A]\uff1a\u4ed4\u7ec6\u89c2\u5bdf\u6811\u6728\uff0c\u4f60\u4f1a\u627e\u5230\u7b54\u6848\u3002"},
    		{"\u4f60\u770b\u5230\u8fd9\u68f5\u6811\u6709\u4e9b\u5f02\u6837\uff0c\u4e0a\u524d\u4f7f\u52b2\u6447\u4e86\u6447\uff0c\u4f46\u662f\u6ca1\u6709\u6548\u679c"},
    		{"\u4f60\u770b\u5230\u8fd9\u68f5\u6811\u6709\u4e9b\u5f02\u6837\uff0c\u4e0a\u524d\u4f7f\u52b2\u6447\u4e86\u6447\uff0c\u4f46\u662f\u6ca1\u6709\u6548\u679c"},
    		new String[0],
    		{"\u4f60\u770b\u5230\u8fd9\u68f5\u6811\u6709\u4e9b\u5f02\u6837\uff0c\u4e0a\u524d\u4f7f\u52b2\u6447\u4e86\u6447\uff0c\u4f46\u662f\u6ca1\u6709\u6548\u679c"},
    		{"\u4f60\u770b\u5230\u8fd9\u68f5\u6811\u6709\u4e9b\u5f02\u6837\uff0c\u4e0a\u524d\u4f7f\u52b2\u6447\u4e86\u6447\uff0c\u4f46\u662f\u6ca1\u6709\u6548\u679c"},
    		{"[F]\u8001\u8005[A]\uff1a\u3002\u3002\u3002",
    		 "[F]\u8001\u8005[A]\uff1a\u68ee\u6797\u4e2d\u5f88\u5bb9\u6613\u8ff7\u8def\uff0c\u5c31\u662f\u4f20\u8bf4\u4e2d\u7684\u2018\u9b3c\u6253\u5899\u3002\u2019",
    		 "[F]\u8001\u8005[A]\uff1a\u68ee\u6797\u4e2d\u592e\u5c45\u4f4f\u7740\u4e00\u4e2a\u795e\u79d8\u8001\u4eba\uff0c\u77e5\u9053\u8fd9\u6574\u4e2a\u68ee\u6797\u7684\u6545\u4e8b\u3002",
    		 "[F]\u8001\u8005[A]\uff1a\u4e00\u4e2a\u795e\u79d8\u8001\u4eba\u7684\u4f4f\u5904\u79bb\u8fd9\u91cc\u4e0d\u8fdc\uff0c\u4e0d\u8fc7\u8981\u8fc7\u53bb\u4e0d\u5bb9\u6613\u3002",
    		 "[F]\u8001\u8005[A]\uff1a\u795e\u79d8\u8001\u4eba\u4f4f\u5728\u4e00\u4e2a\u5c0f\u5e99\u4e2d\u3002"},
    		new String[0], new String[0], new String[0], new String[0], new String[0],
    		{"\u95ef\u8fc7\u5c71\u6d1e\uff0c\u4f60\u6765\u5230\u4e00\u7247\u539f\u59cb\u68ee\u6797\uff0c\u9644\u8fd1\u6709\u4e00\u4e2a\u7834\u8d25\u7684\u5c0f\u6728\u5c4b\uff0c\u6574\u4e2a\u68ee\u6797\u7b3c\u7f69\u7740\u4e00\u7247\u8be1\u5f02\u7684\u6c14\u6c1b\uff0c\u770b\u6765\u6709\u70b9\u4e0d\u5e73\u5e38\u3002"}},
    		new String[0][], new String[0][], new String[0][], new String[0][], new String[0][]
    	  };
    /**
     * Action rows for the tileTypes levels, read at action - 1 like eventTable. Example: cell
     * 167773440 in level 0 is (10 << 24) + (5 << 8), so action 10 reads row 9, {10,500,3}, and
     * places the scene there. The empty entry belongs to the level that loads from levelMaps.
     */
    private int[][][] actionTable = {			//地图事件动作表
    		{{3,0},{1},{1,4,2},{5,4,6,3,7,2,8,1},{0},{5},{2,0,0},{0},{0},{10,500,3}}, 
    		 
    		{{2,0,0},{3,0},{0},{0},{6},{0},{0},{0},{2},{0},{0},
    		 {7,9,7,8,6,7,5,7,4,6,3,6,2,6,1,6,1,5},{1,6,9},{0},{0},{3},{4},{10,800,1}},
    		 
    		{{3,0},{0},{0},{0},{0},{10,1100,2},{2,0,0},{0},{0},{12},{0},{0},{0},
    		 {0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{0},{6}},
    		 
    		{{0},{0},{0},{0},{0},{0},{2,0,0},{0},{0},{0},{0},{0},{10,1000,1},{0},
    		 {0},{0},{0},{0},{1,18,2,18,3,18,4,19,5,19,6,20,7,21,8,22,9,22,10,
    		 22,11,22,12,22},{3,1}},
    		 
    		{{10,1200,1},{16,0,17,0,18,0,18,1,19,2,20,3,20,4,20,5},{0,3,1,4},{5,2,6,2,7,2,8,2,9,2,10,2,11,2},
    		 {17,3,16,4,15,4,14,4,13,4,12,4,11,4,10,4,9,4,8,4,7,4,6,4},
    		 {4,5,3,6,2,7,1,8,1,9,1,10,1,11},{23,7,22,6,21,5,20,4,19,3,18,2},
    		 {13,9,14,9,15,9,16,9,17,9,18,9},{22,10,22,11,21,12,21,13,21,14},
    		 {5,11,6,11,7,11,8,11,9,11},{0},{0},{0},{0},{0},{0},{2,15,3,16,
    		 3,17,3,18,3,19},{13,17,14,18,15,19,16,19},{7,21,7,20,8,19,8,18,8,17,
    		 9,16,9,15},{14,21,15,20,16,19,17,18,18,17,19,16,20,16,21,16},{3,24,4,24,
    		 5,24,6,24,7,23,8,23,9,23,10,23},{14,24,15,24,16,24,16,23,16,22,16,21,16,20,
    		 16,19,16,18,16,17,16,16,16,15},
    		{2},{2},{2},{2},{2},{2},{25,16,25,17,24,18,23,19,22,20},
    		{25,12,26,12,26,13,26,14,26,15,26,16,26,17,26,18,25,18,24,18,23,18,22,18,21,
    		 18,20,18,19,19},{3,3}},
    		 
    		{},
    	   // 0    1    2    3    4    5    6    7    8    9 
    		{{0},{0},{0},{0},{0},{5},{0},{0},{0},{0},
             // 0    1    2    3    4    5    6    7    8    9
    		 {0},{0},{0},{0},{0},{0},{0},{0},{0},{0},
    		 // 0    1    2    3    4    5    6    7    8    9
    		 {0},{0},{0},{0},{3,0},{0},{0},{10,5000,0},{0},{0},
    		 // 0    1    2    3    4    5    6    7    8    9
    		 {0},{0},{0},{0},{0},{0},{0},{0},{0},{0},
    		 // 0    1    2    3    4    5    6    7    8    9
    		 {0},{0},{0},{0},{0},{1,-1,48},{0},{1},{0},{0},
    		 // 0    1    2    3    4    5    6    7    8    9
    		 {0},{0},{0},{1},{0},{0},{0},{0},{0},{1,-1,54},
    		 // 0    1    2    3
    		 {0},{0},{0},{0}},
    		 
    		 
    		};
        /**
         * Texts for the tileTypes levels, parallel to actionTable: a sprite built for action a
         * gets the array at a - 1, and an opcode-10 row shows element 0 of its array. Empty arrays
         * belong to actions with no text.
         */
        private String [][][] dialogTexts = {	//对话文字
        		{{"[F]\u519c\u592b[A]\uff1a\u795e\u4ed9\uff1f\u6211\u5439\u725b\u7684\uff0c\u6211\u4e0d\u77e5\u9053\u5728\u54ea\u91cc\u3002\u4e0d\u8fc7\u6211\u6709\u4e00\u6b21\u780d\u67f4\u8def\u8fc7\u897f\u8fb9\u7684\u4e00\u4e2a\u6751\u5e84\uff0c\u542c\u4ed6\u4eec\u8c08\u8d77\u597d\u50cf\u78b0\u5230\u8fc7\u795e\u4ed9\u3002"},
        		 new String[0],
        		 {"[F]\u50e7\u4fa3[A]\uff1a\u4f4d\u4e8e\u519c\u5e84\u524d\u7684[C]\u77f3\u5757[A]\u662f\u88ab[F]\u725b\u9b54\u738b[A]\u65bd\u52a0\u9b54\u6cd5\u5f62\u6210\u7684\u5e7b\u8c61\uff0c\u6211\u5df2\u7ecf\u5e2e\u4f60\u89e3\u9664\u4e86\u3002"},
        		 new String[0], new String[0], new String[0],
        		 {"\u50e7\u4fa3\uff1a\u9700\u8981\u5e2e\u5fd9\u5417\uff1f\u6211\u4eec\u53ef\u4ee5\u628a\u4e00\u4e9b\u4e1c\u897f\u6062\u590d\u5230\u5f00\u59cb\u65f6\u7684\u6837\u5b50\u3002"},
        		 new String[0],
        		 {"[F]\u519c\u592b[A]\uff1a\u6cb3\u4e1c[C]\u5bfa\u5e99[A]\u7684\u4e3b\u6301\u8bf4\u4ed6\u6709\u6cd5\u529b\u6539\u53d8\u5f88\u591a\u4e8b\u60c5\uff0c[C]\u6cb3\u5bf9\u5cb8[A]\u7684\u50e7\u4fa3\u7ecf\u5e38\u8bf4\u8981\u9a71\u9664\u4e00\u4e9b\u4e71\u65bd\u9b54\u6cd5\u7684\u5996\u602a\uff0c\u4e5f\u4e0d\u77e5\u9053\u4ed6\u4eec\u8c01\u66f4\u9ad8\u5f3a\u4e9b\u3002",
        		  "[F]\u519c\u592b[A]\uff1a\u6211\u7ecf\u5e38\u4e58\u5750[C]\u5c0f\u8239[A]\u5230\u6cb3\u5bf9\u5cb8\u7684[C]\u5bfa\u5e99[A]\u70e7\u9999\uff0c\u4e0d\u8fc7\u5c0f\u8239\u6628\u591c\u88ab\u5927\u98ce\u522e\u5230\u6cb3\u4e2d\u592e\u53bb\u4e86\u3002",
        		  "[F]\u519c\u592b[A]\uff1a\u6211\u4f4f\u5728[C]\u6cb3\u5bf9\u5cb8[A]\u7684\u8868\u5144\u7ecf\u5e38\u8bf4\u4ed6\u77e5\u9053\u795e\u4ed9\u7684\u4f4f\u5904\uff0c\u524d\u51e0\u5929\u5bb6\u95e8\u53e3\u5c45\u7136\u88ab\u4e00\u5757\u5de8\u77f3\u7ed9\u5c01\u4e86\u3002\u3002\u3002\u963f\u5f25\u4f57\u4f5b\u3002\u3002",
        		  "[F]\u519c\u592b[A]\uff1a\u8fc7\u51e0\u5929\u627e\u4eba\u628a\u6751\u524d\u7684\u77f3\u5934\u642c\u5230\u6cb3\u91cc\u53bb\uff0c\u4e00\u6765\u5f00\u8352\uff0c\u4e8c\u6765\u8fc7\u6cb3\u4e5f\u65b9\u4fbf\u4e9b\u3002"},
        		 {"\u4e00\u591c\uff0c[F]\u76ae\u76ae\u732a[A]\u5ffd\u53d1\u4e00\u68a6\uff1a\u7956\u7237\u7237\u732a\u516b\u6212\u544a\u8bc9\u4ed6\u4e16\u95f4\u8fd8\u6709\u5996\u9b54\u9b3c\u602a\u9700\u8981\u76ae\u76ae\u732a\u964d\u670d\uff0c\u4f46\u662f\u4ee5\u76ae\u76ae\u732a\u73b0\u5728\u7684\u5b9e\u529b\u8fd8\u96be\u654c\u8fd9\u4e9b\u5996\u9b54\u9b3c\u602a\uff0c\u76ae\u76ae\u732a\u5fc5\u987b\u91cd\u53bb\u897f\u5929\u53d6\u7ecf\u3002\u7956\u7237\u7237\u732a\u516b\u6212\u4e34\u8d70\u65f6\u8fd8\u6482\u4e0b\u4e00\u53e5\u8bdd\uff1a\u53bb\u627e[F]\u83e9\u63d0\u7956\u5e08[A]\uff0c\u4ed6\u4f1a\u6536\u4f60\u4e3a\u5f92\u7684\u3002\u7b2c\u4e8c\u5929\u4e00\u5927\u65e9\uff0c[F]\u76ae\u76ae\u732a[A]\u80cc\u8d77\u884c\u56ca\u4e0a\u8def\u4e86\u2026\u2026"}},
        		{{"\u6d3b\u4f5b\uff1a\u9700\u8981\u5e2e\u5fd9\u5417\uff1f\u6211\u53ef\u4ee5\u628a\u4e00\u4e9b\u4e1c\u897f\u6062\u590d\u5230\u5f00\u59cb\u65f6\u7684\u6837\u5b50\u3002"},
        		 {"\u5c31\u5728\u4f60\u5feb\u8981\u8d70\u6295\u65e0\u8def\u65f6\uff0c\u7a81\u7136\u4ece\u8def\u65c1\u5192\u51fa\u4e00\u4e2a\u767d\u80e1\u5b50\u8001\u5934\u3002\n\u571f\u5730[A]\uff1a\u5662\uff0c\u4f60\u679c\u7136\u6765\u4e86"},
        		 new String[0], new String[0], new String[0],
        		 {"[F]\u519c\u592b[A]\uff1a\u82e6\u6d77\u65e0\u8fb9\uff0c\u56de\u5934\u662f\u5cb8\u3002",
        		  "[F]\u519c\u592b[A]\uff1a\u63a8\u77f3\u5934\u65f6\u8981\u6ce8\u610f\u4e0d\u8981\u7838\u5230\u81ea\u5df1\u3002",
        		  "[F]\u519c\u592b[A]\uff1a\u571f\u5730\u5e99\u79bb\u8fd9\u91cc\u4e0d\u8fdc\uff0c\u4e0d\u8fc7\u8981\u8fc7\u53bb\u4e0d\u5bb9\u6613\u3002",
        		  "[F]\u519c\u592b[A]\uff1a\u571f\u5730\u5e99\u4e2d\u7ecf\u5e38\u6709\u571f\u5730\u663e\u7075\u3002"},
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 {"[F]\u548c\u5c1a[A]\uff1a\u65bd\u52a0\u5728\u524d\u9762\u8def\u4e0a\u5de8\u77f3\u4e0a\u7684\u9b54\u6cd5\u5df2\u7ecf\u88ab\u6d88\u9664\u4e86\u3002"},
        		 {"[F]\u519c\u5987[A]\uff1a\u6211\u4e08\u592b\u4e0d\u5728\u5bb6\uff0c\u4f60\u8981\u95ee\u5565\u7b49\u4ed6\u56de\u6765\u5427\u3002"},
        		 {"[F]\u5c0f\u5b69[A]\uff1a\u54c7\uff0c\u5927\u5bb6\u5feb\u6765\u770b\uff0c\u597d\u5927\u7684\u732a\u5934\u554a\uff01"},
        		 new String[0], new String[0],
        		 {"\u5728[F]\u519c\u592b[A]\u7684\u5e2e\u52a9\u4e0b\uff0c\u4f60\u5230\u8fbe\u4e86\u4e00\u4e2a\u964c\u751f\u7684\u6751\u5e84\uff0c\u4f60\u5bf9\u8fd9\u91cc\u8fd8\u4e0d\u592a\u719f\u6089\uff0c\u5f00\u59cb\u884c\u52a8\u524d\u6700\u597d\u5148\u5230\u5904\u6253\u542c\u4e00\u4e0b\u3002"}},
        		{{"[F]\u5bfa\u5e99\u4e3b\u6301[A]\uff1a\u62dc\u5e08\uff1f\u6211\u6682\u65f6\u4e0d\u6536\u5f92\u5f1f\u3002\u542c\u8bf4[C]\u897f\u5317\u65b9\u5411[A]\u7684\u7075\u53f0\u5c71\u6709\u9ad8\u4eba\u3002"},
        		 new String[0], new String[0], new String[0], new String[0],
        		 {"[F]\u571f\u5730[A]\u5bf9\u4f60\u8bf4\uff1a\u5c0f\u5144\u5f1f\uff0c\u6211\u53ea\u80fd\u5e26\u4f60\u5230\u8fd9\u91cc\uff0c\u4e0b\u9762\u7684\u9760\u4f60\u81ea\u5df1\u4e86\u3002\u8bf4\u5b8c\uff0c\u571f\u5730\u6d88\u5931\u4e86\u3002"},
        		 {"\u5c0f\u548c\u5c1a\uff1a\u9700\u8981\u5e2e\u5fd9\u5417\uff1f\u6211\u4eec\u53ef\u4ee5\u628a\u4e00\u4e9b\u4e1c\u897f\u6062\u590d\u5230\u5f00\u59cb\u65f6\u7684\u6837\u5b50\u3002"},
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0], new String[0], new String[0], new String[0]},
        		{new String[0],
        		 {"[F]\u519c\u592b[A]\uff1a\u9644\u8fd1\u7684\u5927\u77f3\u5757\u662f\u5c45\u4f4f\u5728\u6e56\u5fc3\u5c0f\u5c9b\u7684\u4e16\u5916\u9ad8\u4eba\u5e03\u4e0b\u7684\u8ff7\u9635\uff0c\u89e3\u5f00\u8be5\u8ff7\u8005\u53ef\u4ee5\u89c1\u5230\u4ed6\u5e76\u83b7\u5f97\u5e2e\u52a9\u3002",
        		  "[F]\u519c\u592b[A]\uff1a\u6211\u7ecf\u5e38\u5e2e\u52a9\u5bfa\u5e99\u5e72\u4e9b\u519c\u6d3b\u3002"},
        		 {"[F]\u519c\u592b[A]\uff1a\u79cd\u8c46\u5357\u5c71\u4e0b\uff0c\u8349\u76db\u8c46\u82d7\u5e0c\u3002"},
        		 new String[0], new String[0], new String[0],
        		 {"\u50e7\u4fa3\uff1a\u9700\u8981\u5e2e\u5fd9\u5417\uff1f\u6211\u4eec\u53ef\u4ee5\u628a\u4e00\u4e9b\u4e1c\u897f\u6062\u590d\u5230\u5f00\u59cb\u65f6\u7684\u6837\u5b50\u3002"},
        		 new String[0], new String[0], new String[0], new String[0], new String[0],
        		 {"\u7ecf\u8fc7\u5bfa\u5e99\u4e3b\u6301\u7684\u6307\u70b9\uff0c\u4f60\u7ee7\u7eed\u524d\u8fdb\uff0c\u6765\u5230\u4e86\u4e00\u4e2a\u6e56\u8fb9\u3002\u4f46\u662f\u6e56\u8fb9\u70df\u6ce2\u5f25\u6f2b\uff0c\u770b\u6765\u4f60\u5f97\u60f3\u60f3\u529e\u6cd5\u3002"},
        		 new String[0], {"[F]\u5c0f\u548c\u5c1a[A]\uff1a\u963f\u5f25\u4f57\u4f5b\u3002\u3002\u3002"}, new String[0],
        		 {"[F]\u519c\u592b[A]\uff1a\u897f\u5317\u591c\u665a\u7ecf\u5e38\u6709\u7269\u54c1\u53d1\u51fa\u795e\u5149\uff0c\u4e00\u5b9a\u6709\u5b9d\u7269\u51fa\u73b0\u3002"},
        		 {"\u8001\u548c\u5c1a\uff1a\u9152\u8089\u7a7f\u80a0\u8fc7\uff0c\u4f5b\u5728\u5fc3\u4e2d\u5750\u3002"},
        		 new String[0],
        		 {"[F]\u9ad8\u50e7[A]\uff1a\u5c0f\u5144\u5f1f\u4e00\u5fc3\u5411\u4f5b\uff0c\u597d\uff01\u597d\uff01\u597d\uff01\u6211\u5c31\u5e2e\u4f60\u4e00\u4e2a\u5fd9\u5427\u3002\n[D]\u9ad8\u50e7\u8bf4\u7f62\u53cc\u624b\u5408\u5341\uff0c\u4f60\u773c\u524d\u4e00\u82b1\uff0c\u5931\u53bb\u4e86\u539f\u6765\u7684\u6240\u5728\u3002"}},
        		{{"\u4f60\u611f\u89c9\u5982\u817e\u4e91\u9a7e\u96fe\u4e00\u822c\uff0c\u5fc3\u91cc\u4e00\u9635\u5bb3\u6015\uff0c\u4e0d\u7531\u81ea\u4e3b\u7684\u95ed\u4e0a\u773c\u775b\u3002\u3002\u3002\n\u826f\u4e45\uff0c\u4f60\u7741\u5f00\u773c\u775b\uff0c\u53d1\u73b0\u81ea\u5df1\u5728\u4e00\u4e2a\u5b64\u5c9b\u4e0a\uff0c\u5468\u56f4\u767d\u832b\u832b\u4e00\u7247\uff0c\u9664\u4e86\u98d8\u6d6e\u5728\u6d77\u4e0a\u7684\u4e00\u6761\u5c0f\u8239\uff0c\u5565\u4e5f\u770b\u4e0d\u5230\u3002\n\u4f60\u5fc3\u60f3\uff1a\u6b7b\u51f8\u9a74\uff0c\u4e0d\u4f1a\u5bb3\u6211\u5427\uff1f"},
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0],
        		 {"\u4f60\u4e0d\u7518\u5fc3\uff0c\u5c0f\u58f0\u5730\u6572\u4e86\u6572\u95e8\uff0c\u7a81\u7136\u95f4\u77f3\u95e8\u5f00\u4e86\uff0c\u4ece\u77f3\u95e8\u91cc\u8d70\u51fa\u4e00\u4e2a\u6253\u626e\u602a\u5f02\u7684\u5c0f\u7334\u5b50\u3002\n[F]\u5c0f\u7334[A]\uff1a\u5565\u829d\u9ebb\u571f\u8c46\u7684\uff0c\u8bb0\u4f4f\uff0c\u6211\u53eb\u2018\u9f50---\u5929---\u5927---\u5723---\n[F]\u76ae\u76ae[A]\uff1a\u53ef\u662f\uff0c\u9f50\u5929\u5927\u5723\u5148\u751f\uff0c\u6211\u6709\u4e00\u4e2a\u95ee\u9898\u3002\u3002\u3002\n[F]\u5c0f\u7334[A]\uff1a\u6ca1\u7a7a\uff0c\u6ca1\u7a7a\uff0c\u6211\u8981\u5b66\u9a7e\u7167\u5462\u3002\n[D]\u5c0f\u7334\u4e00\u6e9c\u70df\u8dd1\u7684\u6ca1\u5f71\u4e86\uff0c\u4f60\u5c0f\u5fc3\u7ffc\u7ffc\u7684\u8d70\u5165\u5c71\u6d1e\uff0c\u53d1\u73b0\u522b\u6709\u6d1e\u5929\u3002\u3002",
        		  "\u4f60\u53c8\u5927\u58f0\u558a\u9053\u2018\u571f\u8c46\u5f00\u95e8\u2019\uff0c\u53ef\u662f\uff0c\u8c01\u662f\u571f\u8c46\u5462\uff1f",
        		  "\u4f60\u6765\u5230\u4e00\u4e2a\u5c71\u6d1e\u5165\u53e3\u524d\uff0c\u53ef\u662f\u4e00\u6247\u77f3\u95e8\u628a\u4f60\u6321\u4f4f\u4e86\u3002\n\u4f60\u63a8\u4e86\u63a8\uff0c\u77f3\u95e8\u4e00\u52a8\u4e0d\u52a8\u3002\u4f60\u60f3\u8d77\u4e00\u4e9b\u6545\u4e8b\uff0c\u5927\u558a\u2018\u829d\u9ebb\u5f00\u95e8\u2019\u3002\u53ef\u662f\u77f3\u95e8\u4e00\u70b9\u52a8\u4f5c\u4e5f\u6ca1\u6709\uff0c\u5f88\u663e\u7136\uff0c\u4f60\u8ba4\u9519\u4eba\u4e86\u3002"}},
        		new String[0][],
        		{new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0], new String[0], new String[0],
        		 {"[F]\u76ae\u76ae[A]\uff1a\u54c7\uff0c\u4ed9\u98ce\u9053\u9aa8\uff0c\u6211\u597d\u5d07\u62dc\u4f60\u54e6\uff01\n[F]\u83e9\u63d0\u7956\u5e08[A]\uff1a\u65e0\u91cf\u4f5b\uff0c\u4f60\u7ec8\u4e8e\u6765\u5566\u3002\n[F]\u76ae\u76ae[A]\uff1a\u8fd9\u4f4d\u4ed9\u4eba\u4f60\u8ba4\u8bc6\u6211\uff1f\n[F]\u83e9\u63d0\u7956\u5e08[A]\uff1a\u4e0d\u8ba4\u8bc6\uff0c\u4f60\u662f\u6765\u62dc\u5e08\u7684\u5427\uff1f\n[F]\u76ae\u76ae[A]\uff1a\u662f\u7684\uff0c\u662f\u7684\uff0c\u4ed9\u4eba\u4f60\u6536\u4e0b\u6211\u5427\u3002\n[F]\u83e9\u63d0\u7956\u5e08[A]\uff1a\u6ca1\u95ee\u9898\uff0c\u4e0d\u8fc7\u4f60\u542c\u6e05\u695a\u4e86\uff0c\u5b66\u671f3\u5e74\uff0c\u5b66\u6742\u8d39500\u4e24\uff0c\u4f19\u98df\u8d39100\u4e24\uff0c\u6388\u8bfe\u8d39800\u4e24\uff0c\u53c2\u8003\u4e6680\u4e24\u3002\u3002\u3002\u5148\u5230\u540e\u9662\u4ea4\u94b1\u5427\u3002\n[F]\u76ae\u76ae[A]\uff1a$%#%^%&^&*!#\u3002\u3002\u3002\n[D]\u5386\u7ecf\u5343\u8f9b\u4e07\u82e6\uff0c\u4f60\u7ec8\u4e8e\u627e\u5230\u4e86\u5e08\u5085\u3002[Z][Z][Z][Z][Z]"},
        		 new String[0], new String[0],
        		 {"\u9876\u7740\u4e00\u84ec\u6742\u8349\uff0c\u4f60\u4ece\u5730\u6d1e\u4e2d\u94bb\u4e86\u51fa\u6765\uff0c\u53d1\u73b0\u81ea\u5df1\u5904\u4e8e\u4e00\u4e2a\u6e56\u5fc3\u5c0f\u5c9b\u4e0a\u3002\n\u4f60\u7ec6\u7ec6\u4e00\u770b\uff0c\u8fdc\u5904\u4ed9\u4e91\u7f2d\u7ed5\uff0c\u8fd1\u5904\u666f\u7269\u9519\u843d\u6709\u81f4\uff0c\u6697\u542b\u7384\u673a\uff0c\u770b\u6765\u6b64\u5904\u6bd4\u6709\u9ad8\u4eba\u5c45\u4f4f\u3002"},
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0], new String[0], new String[0],
        		 {"[F]\u9053\u58eb[A]\uff1a\u65bd\u52a0\u518d\u524d\u9762\u8def\u4e0a\u5de8\u77f3\u4e0a\u7684\u9b54\u6cd5\u5df2\u7ecf\u88ab\u6d88\u9664\u4e86\u3002"},
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 new String[0], new String[0], new String[0], new String[0], new String[0], new String[0],
        		 {"[F]\u9053\u58eb[A]\uff1a\u65bd\u52a0\u518d\u524d\u9762\u8def\u4e0a\u5de8\u77f3\u4e0a\u7684\u9b54\u6cd5\u5df2\u7ecf\u88ab\u6d88\u9664\u4e86\u3002"},
        		 new String[0], new String[0], new String[0], new String[0]}};
    /**
     * One name per tileTypes entry, indexed by levelIndex when a level banner is shown.
     */
    public static String[] levelNames = {"\u80cc\u4e95\u79bb\u4e61", "\u6478\u77f3\u5934\u8fc7\u6cb3",
            "\u8ff7\u5931\u6885\u82b1\u9635", "\u5931\u843d\u7684\u795e\u5668", "\u4f20\u8bf4\u4e2d\u7684\u6d77\u6d0b",
            "\u9b54\u5e7b\u65f6\u7a7a", "\u516b\u5366\u9635"};
    /**
     * Values for the third column of tileInfo; isWalkable and isBlockedTile compare against them,
     * and tileInfo types above TYPE_SOLID fall to isWalkable's default branch and block there.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_BLOCK = 1;
    private static final int TYPE_SOLID = 2;
    private static final int TERRAIN_OPEN = 0;
    private static final int TERRAIN_PUSHABLE = 1;
    private static final int TERRAIN_FIXED = 2;
    private static final int TERRAIN_MARKER = 3;
    private static final int TERRAIN_PICKUP = 4;
    private static final int TERRAIN_FENCE = 5;
    private static final int TERRAIN_BUSH = 6;
    /**
     * Kind codes stored in bits 8–15 of a cell. Here SPRITE_ROCK and SPRITE_EVENT are matched
     * against kinds, and SPRITE_BOAT is compared with a sprite's state plus one, which singles out
     * sprites in state 1.
     */
    public static final int SPRITE_ROCK = 1;
    public static final int SPRITE_BOAT = 2;
    public static final int SPRITE_GOLD = 3;
    public static final int SPRITE_RELIC = 4;
    public static final int SPRITE_EVENT = 5;
    /**
     * Row index is a tile value; columns are the tile's column in the image, a rotation in degrees
     * and a passability type. Example: tile 31 gives {13,0,4}: image column 13, unrotated, type 4.
     * Tiles 5 to 8 draw the same image column 2 at four rotations. There are 37 rows, so tile
     * values 37 and above have no row.
     */
    private int[][] tileInfo = {				//地图块类型信息，0:地图图片偏移，1:地图旋转角度，2:类型(none/block)
        {0,0,0},
    	{1,0,0}, {1,90,0},{1,180,0},{1,270,0},
        {2,0,0}, {2,90,0},{2,180,0},{2,270,0},
        {3,0,0}, {3,90,0},{3,180,0},{3,270,0},
        {4,0,0},
        {5,0,1},
        {6,0,0},
        {7,0,1},{7,90,1},{7,180,1},{7,270,1},
        {8,0,1},{8,90,1},{8,180,1},{8,270,1},
        {9,0,1},{9,90,1},{9,180,1},{9,270,1},
        {10,0,2},
        {11,0,2},
        {12,0,3},
        {13,0,4},
        {14,0,5},
        {15,0,6},
        {16,0,1},
        {17,0,2},
        {18,0,1},
    };
    /**
     * Only the low byte of each packed cell, with the same size as the level grid it came from;
     * null when no level is loaded, in which case drawMap draws nothing and the size getters
     * cannot be used.
     */
    private int[][] tileGrid;					//地图块
    private boolean needsRedraw;				//需要重新绘制
    /**
     * Added to map pixel coordinates to get screen coordinates; scrollCamera keeps both at zero or
     * below so the map's top-left corner never moves right of or below the screen's.
     */
    private int offsetX, offsetY;				//显示地图的偏移量
    /**
     * firstCol and firstRow are inclusive, endCol and endRow exclusive, so drawMap loops from
     * first up to end.
     */
    private int firstCol, firstRow, endCol, endRow; //要显示的第一、最后的行和列
    /**
     * A fixed pool of 64 slots reused across levels; a slot counts as free when its state is
     * negative.
     */
    private PathSprite[] sprites;

    int getTileSize() {
        return tileSize;
    }

    /**
     * Loads the tile image and the shared sprite image, then fills every pool slot once so that
     * later level loads only reset and reinitialise slots. Image.createImage throws if a resource
     * cannot be read, which reaches the caller through the throws clause.
     */
    public TileMap(int [][][] levelMaps) throws Exception {	//初始化地图
        this.levelMaps = levelMaps;
    	mapImage = Image.createImage("/map.png");			//用图片初始化地图
        // Because the tiles form one row, the image height is the size of a single tile.
        tileSize = mapImage.getHeight();					//根据图片高度决定地图块大小
        random = new Random();

        // The sprite image is a static field, so it is shared by every PathSprite and set here
        // before any sprite is drawn.
        PathSprite.image = Image.createImage("/bd.png");
        sprites = new PathSprite[64];						//所有的精灵
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new PathSprite();
        }
    }

    int nextRandom() {
        return random.nextInt();
    }

    /**
     * Advances every sprite one frame and always returns true.
     */
    boolean checkAllSprites() {								//检查所有精灵状态
        // Every slot gets the current offsets, including inactive ones; the loop does no filtering
        // of its own.
        for (int i = 0; i < sprites.length; i++)
            sprites[i].updateFrame(offsetX, offsetY);
        return true;
    }

    /**
     * Returns the first slot with a negative state, or null when all 64 slots are in use.
     */
    private PathSprite findFreeSprite() {
    	for (int i = 0; i < sprites.length; i++) {
    		if (sprites[i].state < 0) {
    			return sprites[i];
    		}
    	}
       return null;
    }

    /**
     * Skips inactive slots and compares the sprite's type field with id, returning the first match
     * in slot order or null.
     */
    PathSprite findSpriteById(int id) {					//根据精灵的id号找到精灵
    	for (int i = 0; i < sprites.length; i++) {
    		if (sprites[i].isInactive()) continue;
    		if (sprites[i].type == id) {
    			return sprites[i];
    		}
    	}
        return null;
    }

    /**
     * Only sprites in state 1 carry a linked reference here; each one that points at the given
     * sprite has it cleared so it no longer refers to it.
     */
    void releaseSprite(PathSprite sprite) {				//解除其他精灵对该精灵的引用
        for (int i = 0; i < sprites.length; i++)
            if (sprites[i].state + 1 == SPRITE_BOAT && sprites[i].linked == sprite)
                sprites[i].linked = null;
    }

    /**
     * Puts back the rock sprites of the current tileTypes level: active sprites that report a
     * terminal state are reset first, then every SPRITE_ROCK cell gets a free slot initialised
     * from its action row and texts. Other kinds are not recreated.
     */
    void spawnEventSprites() {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].isInactive())
                continue;
            // Resetting these first frees their slots, so findFreeSprite below can hand them out
            // again.
            if (sprites[i].isTerminal())
                sprites[i].reset();
        }

        int [][] map = tileTypes[levelIndex];
        int [][] actions = actionTable[levelIndex];
        String [][] texts = dialogTexts[levelIndex];
        int action, kind, px, py;

        for (int i = 0; i < tileGrid.length; i++) {
            int[] grid = tileGrid[i];
            for (int j = 0; j < grid.length; j++) {
                // Drops the tile byte; zero means the cell carries neither sprite nor action.
                // Example: 33554688 >> 8 is 131073, which gives action 2 and kind 1, a rock.
                int info = map[i][j] >> 8;
                if (info == 0)
                    continue;

                // The shift by 16 here, after the shift by 8 above, yields the top byte of the
                // cell, while the mask keeps bits 8–15; bits 16–23 are not used.
                action = info >> 16; 	//动作号
                kind = info & 0xff; 	//精灵类型
                if (kind == SPRITE_ROCK) {
                    // Rocks are placed at the centre of their cell: with tileSize 16 and column 3,
                    // px is 48 + 8 = 56.
                    px = j * tileSize + tileSize / 2;
                    py = i * tileSize + tileSize / 2;
                	PathSprite sprite = findFreeSprite();
                    // With the pool full this break leaves only the current row; later rows are
                    // still scanned and skipped the same way.
                    if (sprite == null)
                   	    break;
                    // Action numbers start at 1, so both tables are read at action - 1.
                    sprite.init(px, py, kind, actions[action-1], texts[action-1], action);
                }
            }
        }
    }

    void markDirty() 
    {
        needsRedraw = true;
    }

    /**
     * Turns the offsets into the range of cells that touch the screen, rounding the end up so
     * partly visible cells are drawn. Example: tileSize 16, offsetX -40, screen width 176 gives
     * firstCol 40/16 = 2 and endCol (176 + 40 + 15)/16 = 14, so columns 2 to 13 are drawn; column
     * 2 starts at -8 and column 13 ends at 184.
     */
    private void updateBounds() {							//更新地图边界
        firstCol = -offsetX / tileSize;
        endCol = (GameCanvas.screenWidth - offsetX + tileSize - 1) / tileSize;
        // The end is clamped to the map size; the start is not, because offsets are kept at or
        // below zero.
        if (endCol > tileGrid[0].length) endCol = tileGrid[0].length;

        firstRow = -offsetY / tileSize;
        endRow = (GameCanvas.screenHeight - offsetY + tileSize - 1) / tileSize;
        if (endRow > tileGrid.length) endRow = tileGrid.length;
    }

    boolean isDirty() {
        return needsRedraw;
    }

    /**
     * Builds the level stored in levelMaps[level], with eventTable and sceneTexts as its action
     * rows and texts, while levelIndex still names the tileTypes level for the banner. With a null
     * scene, as readState passes, opcode-10 cells are skipped, so the scene is neither placed nor
     * is display used.
     */
    void loadLevel(int level, MazeScene scene, DialogText display) {
    	int[][] actions = eventTable[level];
        String[][] texts = sceneTexts[level];
        int [][] map = levelMaps[level];
        int px, py, kind, action;
        
        // Both callers set tileGrid to null before calling, so the grid is built with the
        // dimensions of the levelMaps entry.
        if (tileGrid == null)
        	tileGrid = new int[map.length][map[0].length];

        // slot is the next sprite slot. Slots are filled in grid order after all of them are reset,
        // so slot numbers depend only on the map.
        int slot = 0;
        // Every slot is reset before filling, so slots not used by this map end up reset and
        // sprite numbering starts at slot 0.
        for (int i = 0; i < sprites.length; i++) {
    		sprites[i].reset();
    	}
        for (int i = 0; i < tileGrid.length; i++) {
        	for (int j = 0; j < tileGrid[i].length; j++) {
        		// 低8位为地图块，8~15位为精灵类型，24位以上为动作号
        		tileGrid[i][j] = (map[i][j] & 0xff);
                // Same unpacking as in enterLevel: zero after the shift means a plain tile, and
                // the grid byte above is already stored.
                int info = map[i][j] >> 8;
                if (info == 0)
                    continue;
                action = info >> 16;
                kind = info & 0xff;
                px = j * tileSize + tileSize / 2;
                py = i * tileSize + tileSize / 2;
                switch (kind) {
                case SPRITE_EVENT:
                	// An action number past the end of the event table makes the cell a plain tile
                	// with no sprite.
                	if (action > actions.length) continue;
                	switch (actions[action - 1][0]) {
                    // Opcode 10 puts the scene at the centre of this cell, always with a reset
                    // flag of true, and moves the camera to it.
                    case 10:
                        if (scene != null) {
                            scene.reset(px, py, actions[action - 1][1], true, actions[action - 1][2]);
                            // Called in the middle of the scan; this works because tileGrid
                            // already has its final size, which is all the map-size getters use.
                            scrollCamera(px, py);
                            // The banner joins the level number (levelIndex + 1), the tileTypes
                            // level name and the event's first text line.
                            display.setText("\u7b2c" + (levelIndex+1) + "\u5173:" +levelNames[levelIndex] + "\n" + texts[action - 1][0], 5);
                        }
                        break;
                    default:
                    	// Once all 64 slots are taken, further event cells are skipped instead of
                    	// overwriting earlier slots.
                    	if (slot >= sprites.length) continue;
                    	else if (texts.length == 0) {
                    		// Levels whose sceneTexts entry is empty give their sprites null texts
                    		// instead of indexing an empty array.
                    		sprites[slot++].init(px, py, kind, actions[action - 1],null,action);
                    	}
                        else sprites[slot++].init(px, py, kind, actions[action - 1], texts[action - 1], action);
                	}
                    break;
                // Non-event kinds, rocks among them, always take a slot here and read their texts
                // from the sceneTexts entry.
                default://精灵
                	if (slot > sprites.length) continue;
                    else sprites[slot++].init(px, py, kind, actions[action - 1], texts[action - 1], action);
                }
            }
        }
        // Recomputes the visible cells for the new grid, whether or not scrollCamera changed the
        // offsets during the scan.
        updateBounds();
    }

    /**
     * Restores a level from a stream written by writeState: two offsets, then, for levels laid out
     * in tileTypes, one record per sprite slot in slot order. The tile grid itself is not stored;
     * it is rebuilt from tileTypes, so any tile changes made during play are not restored here.
     */
    void readState(DataInputStream in, int levelIdx,DialogText display) throws Exception {//从存盘文件中读取地图信息
        needsRedraw = true;
        offsetX = in.readInt();
        offsetY = in.readInt();
        this.levelIndex = levelIdx;
        int [][] map = tileTypes[levelIdx];
        // 只有一项时，表示此关使用levelMaps中的地图
        if (map.length == 1){
        	// A one-cell level is rebuilt from levelMaps with fresh sprites instead of saved ones,
        	// matching writeState, which writes no sprite records for such levels. The offsets
        	// just read stay in place, as loadLevel skips the opcode-10 camera move when given a
        	// null scene.
        	tileGrid = null;
        	loadLevel(map[0][0], null,null);
        	return;
        }
        // 新建地图图块
        tileGrid = new int[map.length][map[0].length];
        // 精灵信息
        for (int i = 0; i < sprites.length; i++) {
        	// Each slot reads its own record and gets this level's dialog texts, so the slot count
        	// and order must match the one used when saving.
        	sprites[i].load(in, dialogTexts[levelIdx]);
        }
        // 地图图块；
        for (int i = 0; i < tileGrid.length; i++) {
            int[] tileRow = tileGrid[i];
            for (int j = 0; j < tileRow.length; j++) {
                // Only the tile byte is copied; sprites come from the stream rather than from the
                // packed cells.
                tileRow[j] = (map[i][j] & 0xff);
            }
        }
        updateBounds();
        // Shows the level number and name without an event text, unlike a fresh entry.
        display.setText("\u7b2c" + (levelIndex+1) + "\u5173:" +levelNames[levelIndex],2);
    }

    /**
     * Writes the offsets first and then, only for levels laid out in tileTypes, every sprite slot
     * in order; readState reads them back in the same sequence.
     */
    void writeState(DataOutputStream out) throws Exception {
        needsRedraw = true;
        out.writeInt(offsetX);
        out.writeInt(offsetY);
        // One-cell levels are rebuilt from levelMaps on load, so their sprites are not saved.
        if (tileTypes[levelIndex].length == 1) 
            return;
        for (int i = 0; i < sprites.length; i++) {
        	sprites[i].save(out);
        }
    }

	/**
	 * Switches to a tileTypes level, resetting the camera and all sprites and unpacking each cell
	 * into tileGrid, sprite slots and an opcode-10 scene placement. Returns false and clears
	 * tileGrid for an index outside tileTypes, and true otherwise. resetScene is passed through to
	 * MazeScene.reset.
	 */
	boolean enterLevel(int level, MazeScene scene,DialogText display, boolean resetScene) {
		if (level >= tileTypes.length || level < 0) {
    		tileGrid = null;
			return false;
    	}

		needsRedraw = true;
		// Offsets start at zero so that a level without an opcode-10 cell is shown from its
		// top-left corner; an opcode-10 cell then moves the camera through scrollCamera.
		offsetX = offsetY = 0;
        int slot = 0;
        this.levelIndex = level;
        
		int [][] grid = tileTypes[level];
		// A one-cell level holds only the levelMaps index to build instead, such as {{0}}, which
		// loads levelMaps[0].
		if (grid.length == 1) {
			tileGrid = null;
			loadLevel(grid[0][0], scene, display);
			return true;
		}
        else{
        	int [][] actions = actionTable[level];
        	String [][] texts = dialogTexts[level];
        	int action, kind, px, py;
        	// A new grid is made on each entry, so levels of different sizes can follow one
        	// another.
        	tileGrid = new int[grid.length][grid[0].length];
        	
        	// All slots are cleared before filling, so sprites of the previous level cannot
        	// remain.
        	for (int i = 0; i < sprites.length; i++) {
    			sprites[i].reset();
    		}
        	// 初始化地图图块
            for (int i = 0; i < tileGrid.length; i++) {
            	for (int j = 0; j < tileGrid[i].length; j++) {
            		// Example: 16778527 stores tile 31 here, and the shift below leaves 65541,
            		// which gives action 1 and kind 5.
            		tileGrid[i][j] = (grid[i][j] & 0xff);
            		
            		int info = grid[i][j] >> 8;
            		if (info == 0) 
            			continue;
            		
            		action = info >> 16;
            		kind = info & 0xff;
            		px = j * tileSize + tileSize / 2;
            		py = i * tileSize + tileSize / 2;
                    switch (kind) {//精灵信息
                    case SPRITE_EVENT:
                        // Skips cells whose action number is beyond this level's action table.
                        if (action > actions.length) continue;
                        switch (actions[action - 1][0]) {
                        // Here the scene is reset and the event text is shown without a check for
                        // a null scene or display, so callers must pass both when the level has an
                        // opcode-10 cell.
                        case 10:
                            scene.reset(px, py, actions[action - 1][1], resetScene,actions[action - 1][2]);
                            scrollCamera(px, py);
                            // Shows only the event's first text line, without the level number and
                            // name that loadLevel adds.
                            display.setText(texts[action - 1][0], 5);
                            break;
                        default:
                        	// Continues past further event cells once all slots are used; slot
                        	// numbers follow grid order, which is also the order writeState and
                        	// readState use.
                        	if (slot >= sprites.length) continue;
                        	else sprites[slot++].init(px, py, kind, actions[action - 1], texts[action - 1], action);
                        }
                        break;
                    default://精灵
                    	if (slot > sprites.length) continue;
                        else sprites[slot++].init(px, py, kind, actions[action - 1], texts[action - 1], action);
                    }
                }
            }
            updateBounds();
            return true;
        }
    }

    /**
     * Tells whether the pixel (x, y) can be entered: a done sprite under it makes it passable, a
     * position off the grid blocks, and otherwise the tile's type decides. pushRock only changes
     * the answer for TYPE_BLOCK tiles.
     */
    boolean isWalkable(int x, int y, boolean pushRock) {
        // Integer division rounds toward zero, so without this check x = -5 with tileSize 16 would
        // map to column 0 and count as inside the map.
        if (x < 0 ||  y < 0)
            return false;
        // A done sprite lying on the pixel overrides whatever tile is underneath.
        PathSprite sprite = findSpriteAtPixel(x, y, true);
        if (sprite != null && sprite.isDone()) {
            return true;
        }
        int col = x / tileSize;
        int row = y / tileSize;
        if (isOutOfBounds(col, row))
            return false;
        // The full byte is used, unlike drawMap's 7-bit mask, so a cell with bit 7 set is at least
        // 128 and hits the passable case below.
        int info = tileGrid[row][col] & 0xff;
        // Tile values without a tileInfo row, from 37 to 255, are treated as passable.
        if (info >= tileInfo.length)
        	return true;
        // TYPE_SOLID and any larger type, such as the 3 to 6 in tileInfo, fall to the default and
        // block.
        switch (tileInfo[info][2]) {
        case TYPE_NONE:
        	return true;
        case TYPE_BLOCK:
            // Block tiles (water) stop the walker, for which callers pass true, but take a rock.
            if (pushRock)
            	return false;
            else return true;
        default:
        	return false;
        }
    }

    /**
     * Searches every slot except those in state 1 for one containing the pixel whose done flag
     * equals the argument; returns the first in slot order or null.
     */
    PathSprite findSpriteAtPixel(int x, int y, boolean done) {
    	for (int i = 0; i < sprites.length; i++) {
    		if (sprites[i].state + 1 == SPRITE_BOAT) 
    			continue;
    		if (sprites[i].containsPoint(x, y) &&
    				sprites[i].isDone() == done)
    			return sprites[i];
    	}
        return null;
    }

    /**
     * The reverse of findSpriteAtPixel's filter: only sprites in state 1 are considered, matched
     * by cell instead of by pixel.
     */
    PathSprite findSpriteAt(int col, int row) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].state + 1 != SPRITE_BOAT) continue;
            if (sprites[i].isOnCell(col, row, tileSize)) {
                return sprites[i];
            }
        }
        return null;
    }

    /**
     * Checks the row before indexing tileGrid[row], so the column test never reads a missing row;
     * negative indices count as outside.
     */
    private boolean isOutOfBounds(int col, int row) {
        if (row < 0 || row >= tileGrid.length)
            return true;
        if (col < 0 || col >= tileGrid[row].length)
            return true;
        return false;
    }

    /**
     * Paints the sprites and the scene in layers: done sprites, then state-1 sprites, then other
     * sprites at or above the scene's row, the scene itself, the remaining sprites below it, and
     * finally the scene's status.
     */
    void renderScene(Graphics g, MazeScene scene) {
        if (!needsRedraw)   return;
        // The scene's tile row decides which sprites it covers: with tileSize 16 and posY 70 the
        // row is 4, so a sprite at y 64 (row 4) is drawn before the scene and one at y 80 (row 5)
        // after it.
        int index = scene.getPosY() / tileSize;

        // Done sprites go first so every later layer is drawn over them.
        for (int i = 0; i < sprites.length; i++) {
        	if (sprites[i].isInactive())  continue;
        	if (sprites[i].isDone()) 
                sprites[i].draw(g, offsetX, offsetY);
        }

        // State-1 sprites come next, over done sprites but under everything else.
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].isInactive()) continue;
            if (sprites[i].state + 1 == SPRITE_BOAT) {
                sprites[i].draw(g, offsetX, offsetY);
            }
        }

        // 位于场景人物之上（靠上方）的精灵先画
        for (int i = 0; i < sprites.length; i++) {
            // Same row comparison as the later loop with the opposite test, so each remaining
            // sprite is drawn exactly once.
            if (sprites[i].isInactive()) continue;
            if (sprites[i].state + 1 != SPRITE_BOAT && !sprites[i].isDone() &&
            		sprites[i].getY() / tileSize <= index) {
                sprites[i].draw(g, offsetX, offsetY);
            }
        }

        // The scene is drawn between the two row-ordered sprite loops, which lets sprites lower on
        // the screen overlap it.
        scene.paint(g);

        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].isInactive()) continue;
            if (sprites[i].state + 1 != SPRITE_BOAT && !sprites[i].isDone() &&
            		sprites[i].getY() / tileSize > index) {
                sprites[i].draw(g, offsetX, offsetY);
            }
        }

        // Status is drawn last, so nothing in the map covers it.
        scene.paintStatus(g);
    }

    /**
     * Draws only the visible cells from updateBounds, each clipped to its own square, placing the
     * tile image so the wanted tile falls inside the clip and rotating it with the Nokia
     * DirectGraphics extension when the tileInfo row asks for it.
     */
    void drawMap(Graphics g) {
        if (tileGrid == null || !needsRedraw)
            return;
        // y starts at the screen position of the first visible row, which is at or above the
        // screen top when the offset is not a whole number of tiles.
        int x, y = offsetY + firstRow * tileSize;
        // Standard MIDP Graphics cannot rotate images, so the rotated cases draw through this
        // object.
        DirectGraphics gr = DirectUtils.getDirectGraphics(g);
        int width = mapImage.getWidth();

        for (int i = firstRow; i < endRow; i++) {
            int[] tileRow = tileGrid[i];
            x = offsetX + firstCol * tileSize;
            for (int j = firstCol; j < endCol; j++) {
            	// Bit 7 is left out when looking up the tile and is drawn separately below as an
            	// overlay frame.
            	int info = tileRow[j] & 0x7f;
            	g.setClip(x, y, tileSize, tileSize);
            	// The tile's column in the strip: unrotated, the image is drawn index * tileSize
            	// to the left, e.g. 48 pixels left for index 3 with tileSize 16.
            	int index = tileInfo[info][0];
            	switch (tileInfo[info][1]) {
            	case 0:
                    g.drawImage(mapImage, x - index * tileSize, y, Graphics.TOP | Graphics.LEFT);
            		break;
            	case 90:
                    // After a 90 degree turn the strip stands vertically with its tiles in reverse
                    // order, so the image is moved up by its width less (index + 1) tiles to bring
                    // the wanted tile into the clip.
                    gr.drawImage(mapImage, x, y - width + (index + 1) * tileSize,
                    		Graphics.TOP | Graphics.LEFT, 90);
                    break;
            	case 180:
                    // A half turn reverses the strip horizontally, so the offset counts (index +
                    // 1) tiles back from the image width, in the same way as the 90 degree case
                    // but along x.
                    gr.drawImage(mapImage, x - width + (index + 1) * tileSize, y, Graphics.TOP | Graphics.LEFT, 180);
                    break;
            	case 270:
            		// At 270 degrees the strip runs downward in its original order, so the offset
            		// is index * tileSize upward, the vertical form of the unrotated case.
            		gr.drawImage(mapImage, x, y - index * tileSize, Graphics.TOP | Graphics.LEFT, 270);
            		break;
            	}

            	// Any bit above the low seven marks the cell for an extra sprite frame drawn over
            	// the tile.
            	if ((tileRow[j] >> 7) != 0) {
            		PathSprite.drawFrame(g, x, y, 4, 0);
            	}
                x += tileSize;
            }
            y += tileSize;
        }
        // Restores a full-screen clip, otherwise later drawing would be confined to the last tile
        // drawn.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Tells whether the cell holding pixel (x, y) is a TYPE_BLOCK tile that no done sprite covers.
     * Unlike isWalkable, positions off the grid return false here.
     */
    boolean isBlockedTile(int x, int y) {
        int col = x / tileSize;
        int row = y / tileSize;
        // Negative x or y between -tileSize and 0 round to cell 0 here, as there is no separate
        // negative check.
        if (isOutOfBounds(col, row)) {
            return false;
        }

        // The check uses the centre of the cell rather than the given pixel: column 3 with
        // tileSize 16 gives x 56.
        PathSprite sprite = findSpriteAtPixel(col * tileSize + tileSize / 2,
                row * tileSize + tileSize / 2, true);
        if (sprite != null && sprite.isDone()) {
            return false;
        }
        // Unmasked cell values with no tileInfo row, such as those with bit 7 set, count as not
        // blocked.
        if (tileGrid[row][col] >= tileInfo.length)
        	return false;
        return tileInfo[tileGrid[row][col]][2] == TYPE_BLOCK;
    }

    int getOffsetX() {
        return offsetX;
    }

    int getOffsetY() {
        return offsetY;
    }

    /**
     * Pixel width of the map; requires tileGrid to be set.
     */
    int getMapWidth() {
        return tileGrid[0].length * tileSize;
    }

    int getMapHeight() {
        return tileGrid.length * tileSize;
    }

    /**
     * Centres the view on map pixel (x, y), clamped to the map edges, and returns whether the
     * offsets changed. A change marks the map for redraw and recomputes the visible cells.
     */
    boolean scrollCamera(int x, int y) {
        int ox = offsetX;
        int oy = offsetY;

        // Centring puts (x, y) in the middle of the screen: with a screen width of 176 and x 300
        // this gives 88 - 300 = -212.
        offsetX = GameCanvas.screenWidth / 2 - x;
        offsetY = GameCanvas.screenHeight / 2 - y;
        int mapWidth = getMapWidth();
        int mapHeight = getMapHeight();
        // A positive offset would leave a gap at the left or top edge, so it is pulled back to
        // zero.
        if (offsetX > 0) {
            offsetX = 0;
        }
        else if (offsetX + mapWidth < GameCanvas.screenWidth) {
            // Stops the right edge from coming inside the screen: for a 320-pixel map, -212 + 320
            // = 108 is less than 176, so offsetX becomes 176 - 320 = -144. A map narrower than the
            // screen gets 0 from Math.min, keeping it at the left.
            offsetX = Math.min(0, GameCanvas.screenWidth - mapWidth);
        }
        if (offsetY > 0) {
            offsetY = 0;
        }
        else if (offsetY + mapHeight < GameCanvas.screenHeight) {
            offsetY = Math.min(0, GameCanvas.screenHeight - mapHeight);
        }

        // An unchanged view leaves needsRedraw and the visible range as they are.
        if (ox == offsetX && oy == offsetY)
            return false;

        needsRedraw = true;
        updateBounds();

        return true;
    }
}
