package cn.sh.sis.globaleyes.josn;

/**
 * Serialize Interface of JSON processing.
 * 
 */
public interface IJsonSerialize {
  /**
   * Serialize to Json string.
   * 
   * @return Json string.
   */
  public String toJson();

}
