/*
 * Groups CartoonData items under a name and url. Two blocks are equal when name and url match and
 * their item arrays have the same length; the items themselves are not compared.
 */
package elmero.cartoon.db;

import elmero.util.CompareUtil;

public class CartoonBlock{

	public String url;
	public String name;
	public CartoonData[] items;
	
	public boolean equals(Object o) {
    	if(this == o){
     	   return true;
    	}
    	
		if(o == null || !o.getClass().equals(this.getClass())){
			return  false;
		}
    	
		CartoonBlock other = (CartoonBlock)o;
		
		if(CompareUtil.compareString(name, other.name) && CompareUtil.compareString(url, other.url)
				&& CompareUtil.compareString(name, other.name)
				&& (items != null ? items.length : 0) == (other.items != null ? other.items.length : 0)){
			return true;
		}
    	return false;
	}
}
