package com.sellevo.dr.view.assist;

import android.graphics.Color;

import com.sellevo.dr.cache2.ConfigStore;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Build view tree
 */
public final class ViewTreeParser {

	/**
	 * Parse json string to node tree
	 * @param json drui data
	 * @return root node, or null for empty input
	 */
	public final ViewNode parse(Object json){
		// Both null and the empty string return null rather than an empty root. Any other value
		// goes to DRUtil.parseJson.
		if(json == null || json.equals("")) return null;
		//Convert json string to tree
		Object rootObj = DRUtil.parseJson(json);
		//Construct node tree
		ViewNode root = new ViewNode();
		// A synthetic root with type DRViewRoot and name "root". Top-level views parsed from the
		// data become its children.
		root.setType(ViewType.DRViewRoot);
		root.setName("root");
		//parse drui to node tree
		addNodes(root, rootObj);
		return root;
	}
	
	/**
	 * Add view nodes recursively
	 * @param root : parent node
	 * @param drRoot : drui data
	 */
	private void addNodes(ViewNode root, Object drRoot){
		//recursive method
		if(drRoot instanceof ArrayList){
			// A list is flattened: every element is added to the same parent, so nested lists
			// never create intermediate nodes.
			ArrayList<Object> drRootArr = (ArrayList<Object>)drRoot;
			for(int i = 0; i < drRootArr.size(); i++){
				addNodes(root, drRootArr.get(i));
			}
			return;
		}
		
		ViewNode node = new ViewNode();
		// Anything that is neither a list nor a map is dropped without attaching a node.
		if(!(drRoot instanceof Map)) return;
		Map<?,?> drRootMap = (Map<?, ?>) drRoot;
		Object propertyName, value;
		Iterator<?> elements = drRootMap.keySet().iterator();
		while(elements.hasNext()){
			propertyName = elements.next();
			value = drRootMap.get(propertyName);
			//Type node
			if(propertyName.equals("type")){
				node.setType(parseViewType(value.toString()));
				
			}//Name node
			else if(propertyName.equals("name")){
				node.setName(value.toString());
			}//Whether sub nodes are grouped
			else if(propertyName.equals("grouped")){
				// Only the exact string "true" sets grouped. "TRUE" or "1" leave it false.
				node.setGrouped(value.toString().equals("true"));
			}//Content node
			else if(propertyName.equals("content")){
				node.setContent(value);
			}//Format node
			else if(propertyName.equals("format")){
				node.setFormat(value.toString());
			}//view node
			else if(propertyName.equals("view")){
				// Children are attached to this node as they are found, even before its own "type"
				// key has been read. So key order in the map does not matter.
				addNodes(node, value);
			}//Style node
			else if(propertyName.equals("style")){
				// Each style key maps to a map of attributes applied to a fresh Style. If a
				// style name repeats, only the first one registered is kept.
				Map<?, ?> map = (Map<?,?>)value;
				Iterator<?> iterator = map.keySet().iterator();
				String key;
				Style style; Map<?, ?> propertyMap;
				while(iterator.hasNext()){
					key = (String)iterator.next();
					propertyMap = (Map<?, ?>)map.get(key);
					style = new Style();
					
					// Map style content to attribute
					Iterator<?> propertyKeys = propertyMap.keySet().iterator();
					while(propertyKeys.hasNext()){
						Object propertyKey = propertyKeys.next();
						Object propertyVal = propertyMap.get(propertyKey);
						applyAttribute(style, (String)propertyKey, propertyVal);
					}
					node.addStyle(style, key);
				}
			}//Event node
			else if(propertyName.equals("event")){
				// Each event key maps to a list of actions, and each action is itself a list.
				// Actions that parseEventAction rejects are left out.
				Map<?, ?> map = (Map<?,?>)value;
				Iterator<?> iterator = map.keySet().iterator();
				String key; ArrayList<?> events;
				while(iterator.hasNext()){
					key = (String)iterator.next();
					events = (ArrayList<?>)map.get(key);
					//create execute statement list
					ArrayList<Statement> stateList = new ArrayList<Statement>();
					for(int i = 0; i < events.size(); i++){
						ArrayList<?> action = (ArrayList<?>)events.get(i);
						Statement statement = parseEventAction(action);
						if(statement != null){
							stateList.add(statement);
						}
						
						//Add statement list to event
						if(stateList.size() > 0){
							node.addEvent(stateList, key);
						}
					}
				}
			}//Other properties
			else
			{
				// ViewNode is a Style, so unrecognised keys are applied as style attributes.
				// Keys that match nothing are ignored.
				applyAttribute(node, propertyName.toString(), value);
			}
		}
		// Only an explicit unrecognised type string gives DRViewUnknow. A map with no "type" key
		// leaves type null and is still attached.
		if(node.getType() != ViewType.DRViewUnknow){
			root.addChild(node);
		}
	}

	/**
	 * Same mapping as the "style" branch of addNodes: style name to attribute map.
	 */
	private static void addStyles(ViewNode node, Object styles){
		Map<?, ?> map = (Map<?,?>)styles;
		Iterator<?> iterator = map.keySet().iterator();
		String key;	Style style; Map<?, ?> propertyMap;
		while(iterator.hasNext()){
			key = (String)iterator.next();
			propertyMap = (Map<?, ?>)map.get(key);
			style = new Style();
			
			// Map style content to attribute
			Iterator<?> propertyKeys = propertyMap.keySet().iterator();
			while(propertyKeys.hasNext()){
				Object propertyKey = propertyKeys.next();
				Object propertyVal = propertyMap.get(propertyKey);
				applyAttribute(style, (String)propertyKey, propertyVal);
			}
			node.addStyle(style, key);
		}
	}
	
	/**
	 * Same mapping as the "event" branch of addNodes, including registering the list inside the
	 * loop.
	 */
	private static void addEvents(ViewNode node, Object events){
		Map<?, ?> map = (Map<?,?>)events;
		Iterator<?> iterator = map.keySet().iterator();
		String key; ArrayList<?> event;
		while(iterator.hasNext()){
			key = (String)iterator.next();
			event = (ArrayList<?>)map.get(key);
			//create execute statement list
			ArrayList<Statement> stateList = new ArrayList<Statement>();
			for(int i = 0; i < event.size(); i++){
				ArrayList<?> action = (ArrayList<?>)event.get(i);
				Statement statement = parseEventAction(action);
				if(statement != null){
					stateList.add(statement);
				}
				
				//Add statement list to event
				if(stateList.size() > 0){
					node.addEvent(stateList, key);
				}
			}
		}
	}
	
	/**
	 * Parse event action to parsing state
	 * @param event action name followed by its arguments
	 * @return return object can be null
	 */
	private static Statement parseEventAction(ArrayList<?> event){
		// An action needs a name plus at least one more item. For example, ["open"] returns null.
		if(event.size() < 2) return null;
		
		Statement statement = new Statement();
		
		//First item is the action name
		statement.setText((String) event.get(0));
		
		
		Object item = event.get(1);
		int paramLoc = 1;
		//Check whether there is a parameter
		if(item instanceof Map){
			statement.setParams((Map<?, ?>)item);
			paramLoc++;
		}
		
		//Get parameter list
		if(event.size() > 0){
			ArrayList<?> items = DRUtil.subList(event, paramLoc);
			statement.setItems(items);
		}else{
			statement.setItems(null);
		}
		
		return statement;
	}
	
	/**
	 * Every value is cast to String. x1, y1, x2 and y2 go through Float.parseFloat and throw
	 * NumberFormatException on non-numeric text.
	 */
	private static Background parseBackground(Object bkg){
		Background background = new Background(); TextureRegion texture = new TextureRegion();
		Map<?,?> map = (Map<?,?>)bkg;
		Iterator<?> iterator = map.keySet().iterator();
		String key, val;
		while (iterator.hasNext()) {
			key = (String)iterator.next();
			val = (String)map.get(key);
			if (key.equals("color")) {
				background.setColor(parseColor(val));
			} else if (key.equals("image")) {
				background.setImage(val);
			} else if (key.equals("type")) {
				texture.mode = parseTextureType(val);
			} else if (key.equals("x1")) {
				texture.left = Float.parseFloat(val);
			} else if (key.equals("y1")) {
				texture.top = Float.parseFloat(val);
			} else if (key.equals("x2")) {
				texture.right = Float.parseFloat(val);
			} else if (key.equals("y2")) {
				texture.bottom = Float.parseFloat(val);
			}
			// The same TextureRegion is set on every pass, so key order does not matter. An empty
			// map leaves region null.
			background.setRegion(texture);
		}
		
		return background;
	}
	
	/**
	 * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and some colour names, and throws
	 * IllegalArgumentException otherwise. The int is widened to long, so "#FF0000" gives -65536.
	 */
	private static long parseColor(String hex){
		return Color.parseColor(hex);
	}
	
	/**
	 * Expects "width,color", for example "2,#000000" gives width 2 and the colour. Any
	 * split other than exactly two parts returns null.
	 */
	private static Border parseBorder(String border){
		Border retVal = null;
		String[] arr = DRUtil.splitString(border, ",");
		if (arr.length != 2) {
			return null;
		} else {
			retVal = new Border();
			retVal.setWidth(Integer.parseInt(arr[0]));
			retVal.setColor(parseColor(arr[1]));
		}
		return retVal;
	}
	
	/**
	 * Returns false for keys it does not handle; applyAttribute ignores the result.
	 */
	private static boolean applyProperty(Style t, String key, Object value){
		if (key.equals("font-family")) {
			t.setFontFamily((String)value);
		} else if (key.equals("font-size")) {
			t.setFontSize(Integer.parseInt((String)value));
		} else if (key.equals("color")) {
			t.setFontColor(parseColor((String)value));
		} else if (key.equals("single-line")) {
			t.setSingleLine(Boolean.parseBoolean(value.toString()));
		} else if (key.equals("font-style")) {
			t.setFontStyle(parseFontStyle(value));
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Always returns true. For radius, line, inputtype and duration, a null value becomes "" and
	 * so throws NumberFormatException.
	 */
	private static boolean applyAttribute(Style t, String key, Object value) {
		if (key.equals("background")) {
			t.setBackground(parseBackground(value));
		} else if (key.equals("border")) {
			t.setBorder(parseBorder((String)value));
		} else if (key.equals("frame")) {
			t.setMargin(parseMargin((ArrayList<?>)value));
		} else if (key.equals("center")) {
			// Only the string "true" sets it.
			t.setCenter("true".equals(value.toString()));
		} else if (key.equals("padding")) {
			t.setPadding(parsePadding((ArrayList<?>)value));
		} else if(key.equals("radius")){
			t.setRadius(Integer.parseInt(value==null ? "" : value.toString()));
		} else if(key.equals("align")){
			t.setAlignment(parseAlignment((String)value));
		} else if(key.equals("vCenter")){
			t.vCenter = Boolean.parseBoolean(value.toString());
		}else if(key.equals("line")){
			t.setLines(Integer.parseInt(value==null ? "" : value.toString()));
		}
		else if(key.equals("refreshUrl")){
			t.setRefreshUrl((String)value);
		}
		else if(key.equals("duration")){
			t.setDuration(Double.parseDouble(value==null ? "" : value.toString()));
		}
		else if(key.equals("hint")){
			t.setHint(value==null ? "" : value.toString());
		}
		
		else if(key.equals("inputtype")){
			t.setInputType(Integer.parseInt(value==null ? "" : value.toString()));
		}
		
		else if(key.equals("imagetime")){
			// imagetime and reporttime write static DRConfig fields, so they take effect
			// process-wide, not per style. A null value leaves them unchanged.
			if (value != null) {
				DRConfig.imageExpireTime = Integer.parseInt(value.toString());
			}
		}
		else if(key.equals("spacetime")){
			// Persisted through ConfigStore rather than stored on the style. A value that
			// DRUtil.isEmpty treats as empty is saved as "".
			ConfigStore.getInstance().saveProperty("modify_time", "modify_time_space", DRUtil.isEmpty(value) ? "" : value.toString());
		}
		else if(key.equals("reporttime")){
			if (value != null) {//Report time interval
				DRConfig.reportTime = Integer.parseInt(value.toString());
			}
		}
		else {
			applyProperty(t, key, value);
		}
		return true;
	}
	
	/**
	 * Anything other than "left" or "right" centres the content. A null value throws
	 * NullPointerException.
	 */
	private static AlignMode parseAlignment(String val){
		return val.equals("left") ? AlignMode.DRAlignLeft : val.equals("right") ? AlignMode.DRAlignRight : AlignMode.DRAlignCenter;
	}
	
	/**
	 * Up to four entries are taken in order, and missing trailing entries stay 0. ["10","50%"]
	 * gives (10, 0.5, 0, 0), while a fifth entry throws ArrayIndexOutOfBoundsException.
	 */
	public static DRRect parseMargin(ArrayList<?> margin) {
		float[] points = new float[] { 0, 0, 0, 0 };
		int len = margin.size();
		for (int i = 0; i < len; i++) {
			points[i] = parseDimension((String)margin.get(i));
		}
		return new DRRect(points[0], points[1], points[2], points[3]);
	}
	
	/**
	 * Same rules as parseMargin, but builds a FloatBounds.
	 */
	private static FloatBounds parsePadding(ArrayList<?> padding) {
		float[] points = new float[] { 0, 0, 0, 0 };
		int len = padding.size();
		for (int i = 0; i < len; i++) {
			points[i] = parseDimension((String)padding.get(i));
		}
		return new FloatBounds(points[0], points[1], points[2], points[3]);
	}
	
	/**
	 * Parse string to dimension number
	 * @param param float number, may start with '-' and end with '%'
	 * @return parsed value, percentages divided by 100
	 */
	private static float parseDimension(String param){
		// An empty string gives 0. A lone "-" becomes empty after the sign is removed, and charAt
		// then throws.
		if(param.length() == 0) return 0;
		int sign = 1;
		if(param.charAt(0) == '-'){
			sign = -1;
			param = param.substring(1);
		}
		float p = 0;
		// Percentages are returned as fractions: "50%" gives 0.5 and "-25%" gives -0.25.
		if(param.charAt(param.length()-1) == '%'){
			p = Float.parseFloat(param.substring(0, param.length()-1)) / 100;
		}else{
			p = Float.parseFloat(param);
		}
		
		if(sign == -1){
			p = -p;
		}
		return p;
	}
	
	/**
	 * Create font style
	 * @param fontStyle map of font style attributes
	 * @return font style
	 */
	private static FontAttributes parseFontStyle(Object fontStyle){
		//init attribute
		FontAttributes retVal = new FontAttributes();
		// "style" and the two colours must be Strings. "linewidth" may be a Double, Float, Integer
		// or numeric String; any other Number type fails the String cast.
		Map<?,?> map = (Map<?,?>)fontStyle;
		if (map.get("style") != null) {
			retVal.setFlags(Integer.parseInt((String)map.get("style")));
		}
		if (map.get("delete-color") != null) {
			retVal.setDeleteColor(parseColor((String)map.get("delete-color")));
		}
		if (map.get("under-color") != null) {
			retVal.setUnderlineColor(Color.parseColor((String)map.get("under-color")));
		}
		if (map.get("linewidth") != null) {
			Object width = map.get("linewidth");
			if (width instanceof Double || width instanceof Float || width instanceof Integer)
				retVal.setLineWidth(((Number)width).floatValue());
			else
				retVal.setLineWidth(Float.parseFloat((String)width));
		}
		return retVal;
	}
	
	/**
	 * "x", "y", "xy" and "z" select a mode; any other string gives DRTextureSimple.
	 */
	private static TextureMode parseTextureType(String type) {
		return type.equals("x") ? TextureMode.DRTextureHorizontal 
				: type.equals("y") ? TextureMode.DRTextureVertical
				: type.equals("xy") ? TextureMode.DRTextureFull
				: type.equals("z") ? TextureMode.DRTextureLoop
				: TextureMode.DRTextureSimple;
	}
	
	/**
	 * Any unlisted string gives DRViewUnknow, which makes addNodes drop the node.
	 */
	private static ViewType parseViewType(String viewType){
		return viewType.equals("view") ? ViewType.DRViewSimple 
				: viewType.equals("text") ? ViewType.DRViewText
				: viewType.equals("image") ? ViewType.DRViewImage
				: viewType.equals("animation") ? ViewType.DRViewAnimation
				:viewType.equals("media") ? ViewType.DRViewMedia
				:viewType.equals("html") ? ViewType.DRViewHtml
				: viewType.equals("table") ? ViewType.DRViewTable
				: viewType.equals("section") ? ViewType.DRViewSection
				: viewType.equals("cell") ? ViewType.DRViewCell
				: viewType.equals("inter") ? ViewType.DRViewInterstitial
				: viewType.equals("textfield") ?ViewType.DREditText
				:ViewType.DRViewUnknow;
	}
}
