/*
 * Keeps a static registry of XML resource definition scripts, grouped by service name. The static
 * initializer builds six script strings for the "Bing" service with a single reused StringBuilder
 * and stores each one in an inner table under an uppercase file-style key. forName uppercases a
 * service name and returns an instance whose table is that inner table, or an empty table when the
 * name is unknown. lookup and has uppercase the requested key before matching, and getKeys lists
 * the stored keys. No method of the class writes to either table after the static initializer
 * finishes.
 */
package SelroTo;

import java.util.Enumeration;
import java.util.Hashtable;

public class ResourceDefinitions
{
    /**
     * Maps an uppercase service name to that service's table of script name to script text; it is
     * filled once in the static initializer and is only read afterwards.
     */
    private static Hashtable<String, Hashtable<String, String>> definitions;
    /**
     * Points at the shared inner table from definitions for a known service, or at the empty table
     * made by the constructor for an unknown one.
     */
    private Hashtable<String, String> table;

    static {
    	Hashtable<String, String> t = null;

        // The outer map exists before any table is registered; t is registered first and filled
        // afterwards, which works because the outer map holds the same table object that the puts
        // below fill.
        definitions = new Hashtable<String, Hashtable<String, String>>();
        t = new Hashtable<String, String>();
        // The service key is stored uppercased ("BING") because forName uppercases the requested
        // name before looking it up, so a mixed-case key here would never match.
        definitions.put("Bing".toUpperCase(), t);
        
        // One builder serves all six definitions; each definition is appended piece by piece,
        // copied out with toString, stored, then cleared with setLength(0) before the next one
        // starts.
        StringBuilder sb = new StringBuilder();
        
        //**** Bing ImageSearch Resource Definition -- Start
        sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
        // The info block opens with a title and a description; each title, uppercased with ".RSD"
        // added, gives the key the script is stored under, for example ImageSearch becomes
        // IMAGESEARCH.RSD.
        sb.append("  <rsb:info title=\"ImageSearch\" description=\"Query the Bing image search engine.\">");
        // Each attr element carries a name, an xs:type and a desc; SearchTerms alone is also
        // marked other:IsMirrorOutput="true" and has other:urlname="q".
        sb.append("        <attr name=\"SearchTerms\"            xs:type=\"string\"       other:IsMirrorOutput=\"true\"                                                 other:urlname=\"q\"                  desc=\"The search expression.\"                                                            />");
        sb.append("         <attr  name=\"Title\"                 xs:type=\"string\"       other:selectname=\"name\"                                                                                        desc=\"The title of the search result.\"                                                   />");
        sb.append("    <attr  name=\"ContentUrl\"            xs:type=\"string\"                                                                                                                      desc=\"The source URL of the search result.\"                                              />");
        sb.append("    <attr  name=\"HostPageUrl\"           xs:type=\"string\"                                                                                                                      desc=\"A URL of the webpage that includes the image.\"                                     />");
        sb.append("    <attr  name=\"ThumbnailUrl\"          xs:type=\"string\"                                                                                                                      desc=\"The thumbnail URL of the media.\"                                                   />");
        // The ContentType attr does not close on this line: its "/>" comes in the next append
        // after a run of spaces, and whitespace inside a tag is allowed in XML, so the joined
        // element is still well formed.
        sb.append("    <attr  name=\"ContentType\"           xs:type=\"string\"                                                                                                                      desc=\"The content type of the search result.\"                                               values=\"DOC, DWF, FEED, HTM, HTML, PDF, PPT, RTF, TEXT, TXT, XLS\"                                                                                                                                              ");
        sb.append("                                                                                                                                               />");
        // Size is typed as a string and Width and Height as integers, while DatePublished uses the
        // datetime type; these xs:type values are stored exactly as written.
        sb.append("    <attr  name=\"Size\"                  xs:type=\"string\"       other:selectname=\"ContentSize\"                                                                                 desc=\"The file size of the media.\"                                                       />");
        sb.append("    <attr  name=\"Width\"                 xs:type=\"integer\"                                                                                                                     desc=\"The width of the image.\"                                                           />");
        sb.append("    <attr  name=\"Height\"                xs:type=\"integer\"                                                                                                                     desc=\"The height of the image.\"                                                          />");
        sb.append("    <attr  name=\"DatePublished\"         xs:type=\"datetime\"                                                                                                                    desc=\"The date of the search result.\"                                                    />");
        // Input elements list their choices in a values attribute separated by commas; the spacing
        // varies, as in "Square, Wide,Tall", and the text is kept exactly as typed, spaces
        // included.
        sb.append("                <input name=\"ImageType\"             xs:type=\"string\"      desc=\"The style of the image.\"                                                                                  values=\"Photo,Graphics\"                                                                                                                                                                                                                                                                                                                                      />");
        sb.append("    <input name=\"Color\"                 xs:type=\"string\"      desc=\"The color richness of the image.\"                                                                         values=\"ColorOnly,Monochrome,Black,Blue\"  ");
        sb.append("                                                                                                                                                                                                                                                                                                                   />");
        sb.append("    <input name=\"Aspect\"                xs:type=\"string\"      desc=\"The size of the image.\"                                                                                   values=\"Square, Wide,Tall\"                                                                                                                                                                                                                                                                                                                                   />");
        sb.append("    <input name=\"ImageContent\"          xs:type=\"string\"      desc=\"The type of orientation of a profile picture.\"                                                            values=\"Face,Portrait,Other\"                                                                                                                                                                                                                                                                                                                                />");
        sb.append("    <input name=\"SafeSearch\"            xs:type=\"string\"      desc=\"The search safety level.\"                                                                                 values=\"Strict,Moderate,Off\"                                                                                                                                                                                                                                                                                                                                />");
        // The Market desc is split across two appends in the middle of its text; appends add no
        // separator, so the joined value reads "The market where the results come from." with
        // nothing inserted at the join.
        sb.append("    <input name=\"Market\"                xs:type=\"string\"      desc=\"The market where the ");
        sb.append("results come from.\"                                 other:urlname=\"mkt\"              values=\"ar-XA,bg-BG,cs-CZ,da-DK,de-AT,de-CH,de-DE,el-GR,en-AU,en-CA,en-G,en-ID,en-IE,en-IN,en-MY,en-NZ,en-PH,en-SG,en-US,en-XA,en-ZA,es-AR,es-CL,es-MX,es-US,es-XL,et-EE,fi-FI,fr-BE,fr-CA,fr-CH,fr-FR,he-IL,hr-HR,hu-HU,it-IT,ja-JP,ko-KR,lt-LT,lv-LV,nb-NO,nl-BE,nl-NL,pl-PL,pt-BR,pt-PT,ro-RO,ru-RU,sk-SK,sl-SI,sv-SE,th-TH,tr-TR,uk-UA,zh-CN,zh-HK,zh-TW\" />");
        // Country uses other:urlname="cc" where Market uses "mkt"; both keep their code lists
        // inline in the values attribute.
        sb.append("    <input name=\"Country\"               xs:type=\"string\"      desc=\"A 2-character country code of the country where the results come from.\"  other:urlname=\"cc\"               values=\"AR,AU,AT,BE,BR,CA,CL,DK,FI,FR,DE,HK,IN,ID,IE,IT,JP,KR,MY,MX,NL,NZ,NO,CN,PL,PT,PH,RU,SA,ZA,ES,SE,CH,TW,TR,GB,US\" />");
        sb.append("    <input name=\"Freshness\"             xs:type=\"string\"      desc=\"Filter images by when Bing discovered the image.\"                                                         values=\"Day,Week,Month\" />");
        // Rows@Next uses a description attribute rather than desc and has no xs:type, unlike the
        // inputs above it.
        sb.append("            <input name=\"Rows@Next\"               description=\"This is used to page through multiple pages of results and should not be set manually.\"   />");
        sb.append("  </rsb:info>");
        // The XPaths1 set sits between the closing info tag and the inner script, giving the
        // single path "/json/value" for this definition.
        sb.append("    <rsb:set attr=\"XPaths1\"             value=\"/json/value\"                                                  />  ");
        sb.append("    <rsb:script method=\"GET\">");
        // The inner GET script calls the bingadoSelect operation with output "out" and pushes that
        // item; the closing line ends both the inner and the outer rsb:script, so any edit must
        // keep that nesting balanced.
        sb.append("    <rsb:call op=\"bingadoSelect\" output=\"out\">");
        sb.append("      <rsb:push item=\"out\"/>");
        sb.append("    </rsb:call>");
        sb.append("  </rsb:script></rsb:script>");
        // Stored under an uppercase key because lookup uppercases the caller's key before an exact
        // containsKey match.
        t.put("IMAGESEARCH.RSD", sb.toString());
        // Clearing the builder here keeps the ImageSearch text out of the NewsSearch string that
        // is built next.
        sb.setLength(0);

        //**** Bing ImageSearch Resource Definition -- End

        //**** Bing NewsSearch Resource Definition -- Start
        sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
        // NewsSearch follows the same layout as ImageSearch: the info block with attr and input
        // elements, one XPaths1 set, then the bingadoSelect call.
        sb.append("  <rsb:info title=\"NewsSearch\" description=\"Query the Bing news search engine.\">");
        sb.append("        <attr name=\"SearchTerms\"              xs:type=\"string\"       other:IsMirrorOutput=\"true\"                                other:urlname=\"q\"                      desc=\"The search expression.\"                                                            />");
        sb.append("    <attr  name=\"Title\"                   xs:type=\"string\"       other:selectname=\"name\"                                                                           desc=\"The title of the search result.\"                                                   />");
        sb.append("    <attr  name=\"Description\"             xs:type=\"string\"                                                                                                         desc=\"The HTML title of the search result.\"                                              />");
        sb.append("    <attr  name=\"URL\"                     xs:type=\"string\"                                                                                                         desc=\"The URL of the search result.\"                                                     />");
        // Thumbnail and ProviderName map through other:selectname to Image_thumbnail_contentUrl
        // and Provider_Name, while attrs without selectname carry only a name.
        sb.append("    <attr  name=\"Thumbnail\"               xs:type=\"string\"       other:selectname=\"Image_thumbnail_contentUrl\"                                                     desc=\"The source of the search result. This often is the company name.\"                  />");
        sb.append("    <attr  name=\"DatePublished\"           xs:type=\"datetime\"                                                                                                       desc=\"The date of the search result.\"                                                    />");
        sb.append("    <attr  name=\"Category\"                xs:type=\"string\"                                                                                                         desc=\"The news category.\"                                                    />");
        // The ProviderName attr is split after its name attribute; the trailing space here keeps
        // name and xs:type apart once the two pieces are joined.
        sb.append("    <attr  name=\"ProviderName\" ");
        sb.append("           xs:type=\"string\"       other:selectname=\"Provider_Name\"                                                                  desc=\"The news provider.\"                                                    />");
        // This Market input has the same urlname and the same values list as the Market inputs of
        // the other search definitions.
        sb.append("      <input name=\"Market\"                  xs:type=\"string\"      desc=\"The type of the source that triggered the event.\"     other:urlname=\"mkt\"                values=\"ar-XA,bg-BG,cs-CZ,da-DK,de-AT,de-CH,de-DE,el-GR,en-AU,en-CA,en-G,en-ID,en-IE,en-IN,en-MY,en-NZ,en-PH,en-SG,en-US,en-XA,en-ZA,es-AR,es-CL,es-MX,es-US,es-XL,et-EE,fi-FI,fr-BE,fr-CA,fr-CH,fr-FR,he-IL,hr-HR,hu-HU,it-IT,ja-JP,ko-KR,lt-LT,lv-LV,nb-NO,nl-BE,nl-NL,pl-PL,pt-BR,pt-PT,ro-RO,ru-RU,sk-SK,sl-SI,sv-SE,th-TH,tr-TR,uk-UA,zh-CN,zh-HK,zh-TW\" />");
        sb.append("    <input name=\"SafeSearch\"              xs:type=\"string\"      desc=\"The search safety level.\"                                                                   values=\"Strict, Moderate, Off\"                                                                                                                                                                                                                                                                                                                                />");
        sb.append("    <input name=\"Country\"                 xs:type=\"string\"      desc=\"A 2-character country code of the country where the results come from.\"     other:urlname=\"cc\"                    values=\"AR,AU,AT,BE,BR,CA,CL,DK,FI,FR,DE,HK,IN,ID,IE,IT,JP,KR,MY,MX,NL,NZ,NO,CN,PL,PT,PH,RU,SA,ZA,ES,SE,CH,TW,TR,GB,US\" />");
        sb.append("    <input name=\"Freshness\"               xs:type=\"string\"      desc=\"Filter images by when Bing discovered the image.\"                                           values=\"Day,Week,Month\" />");
        sb.append("        <input name=\"Rows@Next\"               description=\"This is used to page through multiple pages of results and should not be set manually.\"   />");
        sb.append("  </rsb:info>");
        // The XPaths1 value is split inside the path itself: "/json/v" plus "alue" joins to
        // "/json/value", so inserting even a space at the join would change the path.
        sb.append("    <rsb:set attr=\"XPaths1\"             value=\"/json/v");
        sb.append("alue\"                                                 />  ");
        sb.append("    <rsb:script method=\"GET\">");
        sb.append("    <rsb:call op=\"bingadoSelect\" output=\"out\">");
        sb.append("      <rsb:push item=\"out\"/>");
        sb.append("    </rsb:call>");
        sb.append("  </rsb:script></rsb:script>");
        // Second entry of the Bing table; the key again comes from the uppercased title.
        t.put("NEWSSEARCH.RSD", sb.toString());
        sb.setLength(0);

        //**** Bing NewsSearch Resource Definition -- End

        //**** Bing Search Resource Definition -- Start
        sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
        // Search has more XPaths sets than any other definition and is the only one that also sets
        // TotalXpaths.
        sb.append("  <rsb:info title=\"Search\" description=\"Query the Bing search engine.\">");
        sb.append("        <attr name=\"SearchTerms\"             xs:type=\"string\"        other:IsMirrorOutput=\"true\"                                other:urlname=\"q\"                                 desc=\"The search expression.\"                                                            />");
        // SearchType is the only attr here with a values list, and it maps through other:urlname
        // to responseFilter.
        sb.append("    <attr  name=\"SearchType\"             xs:type=\"string\"                                                                   other:urlname=\"responseFilter\"                    desc=\"The type of the search result.\"                  values=\"WebPages,Images,News,Videos\"                                                                                                                                                                                                                                                                                                                       />");
        sb.append("    <attr  name=\"Title\"                  xs:type=\"string\"       other:selectname=\"Name\"                                                                                       desc=\"The title of the search result.\"                                                   />");
        sb.append("    <attr  name=\"URL\"                    xs:type=\"string\"                                                                                                                     desc=\"The URL of the search result.\"                                                     />");
        sb.append("    <attr  name=\"DisplayUrl\"             xs:type=\"string\"                                                                                                                     desc=\"The displayed link of the search result.\"                                          />");
        // The desc attribute name itself is cut in two: "de" here and "sc" at the start of the
        // next append join to desc.
        sb.append("    <attr  name=\"ContentUrl\"             xs:type=\"string\"                                                                                                                     de");
        sb.append("sc=\"The source URL of the search result.\"                                              />");

        // Search declares only Market, SafeSearch and Rows@Next as inputs, with no Country or
        // Freshness.
        sb.append("        <input name=\"Market\"                 xs:type=\"string\"      desc=\"The market where the results come from.\"               other:urlname=\"mkt\"                              values=\"ar-XA,bg-BG,cs-CZ,da-DK,de-AT,de-CH,de-DE,el-GR,en-AU,en-CA,en-G,en-ID,en-IE,en-IN,en-MY,en-NZ,en-PH,en-SG,en-US,en-XA,en-ZA,es-AR,es-CL,es-MX,es-US,es-XL,et-EE,fi-FI,fr-BE,fr-CA,fr-CH,fr-FR,he-IL,hr-HR,hu-HU,it-IT,ja-JP,ko-KR,lt-LT,lv-LV,nb-NO,nl-BE,nl-NL,pl-PL,pt-BR,pt-PT,ro-RO,ru-RU,sk-SK,sl-SI,sv-SE,th-TH,tr-TR,uk-UA,zh-CN,zh-HK,zh-TW\" />");
        sb.append("    <input name=\"SafeSearch\"             xs:type=\"string\"      desc=\"The search safety level.\"                                                                               values=\"Strict, Moderate, Off\"                                                                                                                                                                                                                                                                                                                                />");
        sb.append("        <input name=\"Rows@Next\"               description=\"This is used to page through multiple pages of results and should not be set manually.\"   />");
        sb.append("  </rsb:info>");
        // Five XPathsN sets follow, each naming one result array: web pages, images, videos, news
        // and spelling suggestions.
        sb.append("    <rsb:set attr=\"XPaths1\"               value=\"/json/webPages/value\"                                                   />");
        sb.append("  <rsb:set attr=\"XPaths2\"               value=\"/json/images/value\"                                                   />");
        sb.append("  <rsb:set attr=\"XPaths3\"               value=\"/json/videos/value\"                                                   />");
        sb.append("  <rsb:set attr=\"XPaths4\"               value=\"/json/news/value\"                                                   />");
        sb.append("  <rsb:set attr=\"XPaths5\"               value=\"/json/spellingsuggestions/value\"                                           />");
        // "val" and "ue" join to value; the TotalXpaths value of 5 equals the number of XPathsN
        // sets just above.
        sb.append("  <rsb:set attr=\"TotalXpaths\"             val");
        sb.append("ue=\"5\"                                                             />");
        sb.append("  <rsb:script method=\"GET\">");
        sb.append("    <rsb:call op=\"bingadoSelect\" output=\"out\">");
        sb.append("      <rsb:push item=\"out\"/>");
        sb.append("    </rsb:call>");
        sb.append("  </rsb:script></rsb:script>");
        // Stored as SEARCH.RSD, the uppercased title plus ".RSD", like the other entries.
        t.put("SEARCH.RSD", sb.toString());
        sb.setLength(0);

        //**** Bing Search Resource Definition -- End

        //**** Bing Test Connection Resource Definition -- Start
        sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
        // Sys_Connect has an info block with no attr or input elements and no inner GET script.
        sb.append("  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that you can use to test a connection.\">");
        sb.append("  </rsb:info>  ");
        // It calls bingadoTestConnection directly at the top level, while the five search
        // definitions call bingadoSelect inside a GET script.
        sb.append("  <rsb:call op=\"bingadoTestConnection\"/>");
        sb.append("</rsb:script>");
        t.put("SYS_CONNECT.RSD", sb.toString());

        // The reset comes after a blank line but does the same job as the others: VideoSearch
        // starts from an empty builder.
        sb.setLength(0);

        //**** Bing Test Connection Resource Definition -- End

        //**** Bing VideoSearch Resource Definition -- Start
        sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
        // VideoSearch is written without leading indentation, and later appends pack several
        // complete elements into one string.
        sb.append("<rsb:info title=\"VideoSearch\" description=\"Query the Bing video search engine.\">");
        sb.append("<attr name=\"SearchTerms\"              xs:type=\"string\"               other:selectname=\"\"               other:IsMirrorOutput=\"true\"     other:urlname=\"q\"                 desc=\"The search expression.\"                                                            />");
        sb.append("<attr  name=\"Title\"                   xs:type=\"string\"               other:selectname=\"Name\"                                                                             desc=\"The title of the search result.\"                                                   />");
        sb.append("<attr  name=\"ContentUrl\"              xs:type=\"string\"                                                                                                                   desc=\"A URL to the on the host site.\"                                                   />");
        sb.append("<attr  name=\"HostPageUrl\"             xs:type=\"string\"                                                                                                                   desc=\"A URL to the webpage that hosts the video.\"                                       />");
        sb.append("<attr  name=\"HostPageDisplayUrl\"      xs:type=\"string\"                                                                                                                   desc=\"The display URL of the webpage that hosts the video.\"                              />");
        sb.append("<attr  name=\"Thumbnail\"               xs:type=\"string\"               other:selectname=\"ThumbnailUrl\"                                                                     desc=\"The thumbnail URL of the media.\"                                                   />");
        // RunTime is split before its closing "/>", in the same way as the ContentType attr in
        // ImageSearch.
        sb.append("<attr  name=\"RunTime\"                 xs:type=\"integer\"                                                                                                                  desc=\"The duration of the search results.\"                                ");
        sb.append("      />");
        sb.append("<attr  name=\"DatePublished\"           xs:type=\"datetime\"                                                                                                                 desc=\"Publication date.\"                                                                 />");
        sb.append("<attr  name=\"Publisher\"               xs:type=\"string\"               other:selectname=\"publisher_name\"                                                                   desc=\"The name of the creator of the video.\"                                                        />");
        sb.append("<attr  name=\"Description\"             xs:type=\"string\"                                                                                                                   desc=\"A short description of the video.\"                                                 />");
        sb.append("<attr  name=\"ViewCount\"               xs:type=\"string\"                                                                                                                   desc=\"The number of times that the video has been watched at the source site.\"           />");
        sb.append("<attr  name=\"Width\"                   xs:type=\"integer\"                                                                                                                  desc=\"The width of the video.\"                                                           />");
        sb.append("<attr  name=\"Height\"                  xs:type=\"integer\"                                                                                                                  desc=\"The height of the video.\"                                                          />");
        sb.append("<input name=\"Aspect\"                  xs:type=\"string\"           desc=\"The aspect of the video.\"                                                                          values=\"Widescreen, Standard\"                                                                                                                                                                                ");
        sb.append("                                                                                                                                                 />");
        sb.append("<input name=\"Resolution\"              xs:type=\"string\"           desc=\"The quality of the video.\"                                                                         values=\"Low, Medium, High\"                                                                                                                                                                                                                                                                                                                                 />");
        sb.append("<input name=\"Length\"                  xs:type=\"string\"           desc=\"The duration of the video.\"                                                                        values=\"Short, Medium, Long\"                                                                                                                                                                                                                                                                                                                                 />");
        // Market and the opening of Country share this append, and the Country values list breaks
        // after "PT,", so the join must stay exactly "PT,PH".
        sb.append("<input name=\"Market\"                  xs:type=\"string\"           desc=\"The market where the results come from.\"                                    other:urlname=\"mkt\"    values=\"ar-XA,bg-BG,cs-CZ,da-DK,de-AT,de-CH,de-DE,el-GR,en-AU,en-CA,en-G,en-ID,en-IE,en-IN,en-MY,en-NZ,en-PH,en-SG,en-US,en-XA,en-ZA,es-AR,es-CL,es-MX,es-US,es-XL,et-EE,fi-FI,fr-BE,fr-CA,fr-CH,fr-FR,he-IL,hr-HR,hu-HU,it-IT,ja-JP,ko-KR,lt-LT,lv-LV,nb-NO,nl-BE,nl-NL,pl-PL,pt-BR,pt-PT,ro-RO,ru-RU,sk-SK,sl-SI,sv-SE,th-TH,tr-TR,uk-UA,zh-CN,zh-HK,zh-TW\" /><input name=\"Country\"                 xs:type=\"string\"           desc=\"A 2-character country code of the country where the results come from.\"     other:urlname=\"cc\"     values=\"AR,AU,AT,BE,BR,CA,CL,DK,FI,FR,DE,HK,IN,ID,IE,IT,JP,KR,MY,MX,NL,NZ,NO,CN,PL,PT,");
        // This single append holds the rest of the definition: SafeSearch, Rows@Next, the closing
        // info tag, XPaths1, the GET script and both closing script tags.
        sb.append("PH,RU,SA,ZA,ES,SE,CH,TW,TR,GB,US\" /><input name=\"SafeSearch\"              xs:type=\"string\"           desc=\"The search safety level.\"                                                                          values=\"Strict, Moderate, Off\"                                                                                                                                                                                                                                                                                                                                 /> <input name=\"Rows@Next\"               description=\"This is used to page through multiple pages of results and should not be set manually.\"  /></rsb:info><rsb:set attr=\"XPaths1\" value=\"/json/value\" /><rsb:script method=\"GET\"><rsb:call op=\"bingadoSelect\" output=\"out\"><rsb:push item=\"out\"/></rsb:call></rsb:script></rsb:script>");
        t.put("VIDEOSEARCH.RSD", sb.toString());
        sb.setLength(0);

        //**** Bing VideoSearch Resource Definition -- End

        //**** Bing WebSearch Resource Definition -- Start
        sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
        // WebSearch declares the smallest set of attrs among the search definitions: SearchTerms,
        // Title, URL and DisplayUrl.
        sb.append("  <rsb:info title=\"WebSearch\" description=\"Query the Bing Web search engine.\">");
        sb.append("        <attr name=\"SearchTerms\"             xs:type=\"string\"       other:IsMirrorOutput=\"true\"                               other:urlname=\"q\"               desc=\"The search expression.\"                                                            />");
        sb.append("    <attr  name=\"Title\"                  xs:type=\"string\"       other:selectname=\"Name\"                                                                   desc=\"The title of the search result.\"                                                   />");
        sb.append("    <attr  name=\"URL\"                    xs:type=\"string\"                                                                                                 desc=\"The URL of the search result.\"                                                     />");
        sb.append("    <attr  name=\"DisplayUrl\"             xs:type=\"string\"                                                                                                 desc=\"The displayed link of the search result.\"                                          />");
        sb.append("        <input name=\"Market\"                 xs:type=\"string\"       desc=\"The market where the results come from.\"                                    other:urlname=\"mkt\"                   values=\"ar-XA,bg-BG,cs-CZ,da-DK,de-AT,de-CH,de-DE,el-GR,en-AU,en-CA,en-G,en-ID,en-IE,en-IN,en-MY,en-NZ,en-PH,en-SG,en-US,en-XA,en-ZA,es-AR,es-CL,es-MX,es-US,es-XL,et-EE,fi-FI,fr-BE,fr-CA,fr-CH,fr-FR,he-IL,hr-HR,hu-HU,it-IT,ja-JP,ko-KR,lt-LT,lv-LV,nb-NO,nl-BE,nl-NL,pl-PL,pt-BR,pt-PT,ro-RO,ru-RU,sk-SK,sl-SI,sv-SE,th-TH,tr-TR,uk-UA,zh-CN,zh-HK,zh-TW\" />");
        // The Country values list breaks after "ZA," and continues with "ES" in the next append,
        // with no space at the join.
        sb.append("    <input name=\"Country\"                xs:type=\"string\"       desc=\"A 2-character country code of the country where the results come from.\"     other:urlname=\"cc\"                    values=\"AR,AU,AT,BE,BR,CA,CL,DK,FI,FR,DE,HK,IN,ID,IE,IT,JP,KR,MY,MX,NL,NZ,NO,CN,PL,PT,PH,RU,SA,ZA,");
        sb.append("ES,SE,CH,TW,TR,GB,US\" />");
        sb.append("    <input name=\"SafeSearch\"             xs:type=\"string\"       desc=\"The search safety level.\"                                                                                         values=\"Strict, Moderate, Off\"                                                                                                                                                                                                                                                                                                                                />");
        sb.append("        <input name=\"Rows@Next\"              description=\"This is used to page through multiple pages of results and should not be set manually.\"   />");
        sb.append("  </rsb:info>  ");
        // The path /json/webPages/value is the same one that Search sets as its XPaths1.
        sb.append("    <rsb:set attr=\"XPaths1\"             value=\"/json/webPages/value\"                                                    />");
        sb.append("    <rsb:script method=\"GET\">");
        sb.append("    <rsb:call op=\"bingadoSelect\" output=\"out\">");
        sb.append("      <rsb:push item=\"out\"/>");
        sb.append("    </rsb:call>");
        sb.append("  </rsb:script></rsb:script>");
        // Sixth and last entry, so the Bing table ends with six keys.
        t.put("WEBSEARCH.RSD", sb.toString());
        sb.setLength(0);

        //**** Bing WebSearch Resource Definition -- End
    } // static initialization

    /**
     * Private, so instances come only from forName; the empty table made here survives only when
     * the service name is unknown.
     */
    private ResourceDefinitions() {
        table = new Hashtable<String, String>();
    }

    /**
     * Uppercases the key and returns the stored script, or null; for example "imagesearch.rsd"
     * becomes "IMAGESEARCH.RSD" and matches, while null, "" or an unknown key all return null.
     */
    public String lookup(String key) {
        String res = null;
        if (key != null && key.length() > 0) {
            // Reassigns the local parameter; the caller's String is not affected, because strings
            // are immutable.
            key = key.toUpperCase();
            if (table.containsKey(key)) {
                res = table.get(key);
            }
        }
        return res;
    }

    /**
     * True exactly when lookup finds a script, so it accepts the same case-insensitive keys.
     */
    public boolean has(String key) {
        return (lookup(key) != null);
    }

    /**
     * Copies the table's keys into a new array sized to table.size(); for the Bing table that is
     * six keys, for an unknown service an empty array.
     */
    public String[] getKeys() {
        String[] ret = null;
        Enumeration<String> keys = table.keys();

        ret = new String[table.size()];
        int i = 0;

        // Hashtable enumeration order is unspecified, so callers must not rely on the order of the
        // returned keys.
        while (keys.hasMoreElements()) {
            ret[i++] = keys.nextElement();
        }

        return ret;
    }

    /**
     * Passes "Bing", which forName uppercases to "BING", the key registered in the static
     * initializer.
     */
    public static ResourceDefinitions forBing() throws RssbusBaseException {
        return ResourceDefinitions.forName("Bing");
    }

    public static ResourceDefinitions forName(String serviceName) throws RssbusBaseException {

        // Uppercasing makes "bing" and "Bing" equivalent; a null serviceName throws
        // NullPointerException at this call.
        serviceName = serviceName.toUpperCase();
        ResourceDefinitions def = new ResourceDefinitions();
        if (definitions.containsKey(serviceName)) {
            // Assigns the shared inner table itself, not a copy, so every instance made for the
            // same service reads the same table.
            def.table = definitions.get(serviceName);
        }

        // An unknown name still yields an instance, whose lookup returns null and whose getKeys
        // returns an empty array.
        return def;
    }

} // class
