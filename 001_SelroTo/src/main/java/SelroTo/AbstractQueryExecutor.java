/*
 * Base class for executors that run a SQL request against a DataSource and stream the result to a
 * TdsSession as tabular-result packets. executeQueryWithList builds the SQL text, runs it through
 * a PreparedQuery and wraps the outcome in a QueryResult. writeRows then drives the output:
 * createRows writes column metadata and then the rows, and writeChunk closes with a DONE token.
 * The column arrays filled by writeColumnMetadata are read by writeRowBatches, so metadata must
 * always be written before rows, and a paused resumable result is kept on the session as a
 * PendingRows record. Most failures are rethrown as TdsException carrying a numeric code and
 * ExceptionText.describe of the cause.
 */
package SelroTo;

import java.io.IOException;
import java.util.List;

public abstract class AbstractQueryExecutor
{
  private StatementFactory statementFactory;
  
  /**
   * Public short codes whose names repeat their own values; the gaps in the sequence mean those
   * values have no constant here.
   */
  public static final short TokenType3 = 3;
  public static final short TokenType5 = 5;
  public static final short TokenType8 = 8;
  public static final short TokenType9 = 9;
  public static final short TokenType10 = 10;
  public static final short TokenType11 = 11;
  public static final short TokenType13 = 13;
  public static final short TokenType26 = 26;
  public static final short TokenType27 = 27;
  public static final short TokenType28 = 28;
  public static final short TokenType29 = 29;
  public static final short TokenType30 = 30;
  public static final short TokenType31 = 31;
  public static final short TokenType32 = 32;
  public static final short TokenType33 = 33;
  public static final short TokenType35 = 35;
  public static final short TokenType36 = 36;
  public static final short TokenType38 = 38;
  public static final short TokenType40 = 40;
  public static final short TokenType41 = 41;
  public static final short TokenType42 = 42;
  public static final short TokenType43 = 43;
  public static final short TokenType44 = 44;
  public static final short TokenType45 = 45;
  public static final short TokenType46 = 46;
  public static final short TokenType48 = 48;
  public static final short TokenType49 = 49;
  public static final short TokenType50 = 50;
  public static final short TokenType51 = 51;
  public static final short TokenType52 = 52;
  public static final short TokenType57 = 57;
  public static final short TokenType59 = 59;
  public static final short TokenType62 = 62;
  public static final short TokenType63 = 63;
  public static final short TokenType65 = 65;
  public static final short TokenType66 = 66;
  public static final short TokenType67 = 67;
  public static final short TokenType68 = 68;
  public static final short TokenType69 = 69;
  public static final short TokenType70 = 70;
  public static final short TokenType71 = 71;
  public static final short TokenType72 = 72;
  public static final short TokenType73 = 73;
  public static final short TokenType74 = 74;
  public static final short TokenType75 = 75;
  public static final short TokenType76 = 76;
  public static final short TokenType77 = 77;
  public static final short TokenType78 = 78;
  public static final short TokenType79 = 79;
  public static final short TokenType80 = 80;
  public static final short TokenType81 = 81;
  public static final short TokenType82 = 82;
  public static final short TokenType83 = 83;
  public static final short TokenType84 = 84;
  public static final short TokenType85 = 85;
  public static final short TokenType86 = 86;
  public static final short TokenType87 = 87;
  public static final short TokenType88 = 88;
  public static final short TokenType89 = 89;
  public static final short TokenType90 = 90;
  public static final short TokenType91 = 91;
  public static final short TokenType92 = 92;
  public static final short TokenType93 = 93;
  public static final short TokenType94 = 94;
  public static final short TokenType95 = 95;
  public static final short TokenType96 = 96;
  public static final short TokenType97 = 97;
  public static final short TokenType98 = 98;
  public static final short TokenType99 = 99;
  public static final short TokenType100 = 100;
  public static final short TokenType101 = 101;
  public static final short TokenType102 = 102;
  public static final short TokenType103 = 103;
  public static final short TokenType104 = 104;
  public static final short TokenType105 = 105;
  public static final short TokenType106 = 106;
  public static final short TokenType107 = 107;
  public static final short TokenType110 = 110;
  public static final short TokenType111 = 111;
  public static final short TokenType112 = 112;
  public static final short TokenType113 = 113;
  public static final short TokenType114 = 114;
  public static final short TokenType115 = 115;
  public static final short TokenType116 = 116;
  public static final short TokenType117 = 117;
  public static final short TokenType118 = 118;
  public static final short TokenType119 = 119;
  public static final short TokenType120 = 120;
  public static final short TokenType121 = 121;
  public static final short TokenType122 = 122;
  public static final short TokenType123 = 123;
  public static final short TokenType124 = 124;
  public static final short TokenType125 = 125;
  public static final short TokenType126 = 126;
  public static final short TokenType127 = 127;
  public static final short TokenType128 = 128;
  public static final short TokenType129 = 129;
  public static final short TokenType130 = 130;
  public static final short TokenType131 = 131;
  public static final short TokenType132 = 132;
  public static final short TokenType133 = 133;
  public static final short TokenType134 = 134;
  public static final short TokenType135 = 135;
  public static final short TokenType136 = 136;
  public static final short TokenType137 = 137;
  public static final short TokenType138 = 138;
  public static final short TokenType139 = 139;
  public static final short TokenType140 = 140;
  public static final short TokenType141 = 141;
  public static final short TokenType142 = 142;
  public static final short TokenType143 = 143;
  public static final short TokenType144 = 144;
  public static final short TokenType145 = 145;
  public static final short TokenType146 = 146;
  public static final short TokenType147 = 147;
  public static final short TokenType148 = 148;
  public static final short TokenType149 = 149;
  public static final short TokenType150 = 150;
  public static final short TokenType152 = 152;
  public static final short TokenType153 = 153;
  public static final short TokenType154 = 154;
  public static final short TokenType156 = 156;
  public static final short TokenType157 = 157;
  public static final short TokenType158 = 158;
  public static final short TokenType159 = 159;
  public static final short TokenType160 = 160;
  public static final short TokenType161 = 161;
  public static final short TokenType162 = 162;
  public static final short TokenType164 = 164;
  public static final short TokenType165 = 165;
  public static final short TokenType166 = 166;
  public static final short TokenType167 = 167;
  public static final short TokenType168 = 168;
  public static final short TokenType169 = 169;
  public static final short TokenType170 = 170;
  public static final short TokenType171 = 171;
  public static final short TokenType172 = 172;
  public static final short TokenType173 = 173;
  public static final short TokenType174 = 174;
  public static final short TokenType175 = 175;
  public static final short TokenType176 = 176;
  public static final short TokenType177 = 177;
  public static final short TokenType178 = 178;
  public static final short TokenType179 = 179;
  public static final short TokenType180 = 180;
  public static final short TokenType181 = 181;
  public static final short TokenType182 = 182;
  public static final short TokenType183 = 183;
  public static final short TokenType184 = 184;
  public static final short TokenType185 = 185;
  public static final short TokenType186 = 186;
  public static final short TokenType187 = 187;
  public static final short TokenType188 = 188;
  public static final short TokenType189 = 189;
  public static final short TokenType190 = 190;
  public static final short TokenType191 = 191;
  public static final short TokenType192 = 192;
  public static final short TokenType193 = 193;
  public static final short TokenType194 = 194;
  public static final short TokenType195 = 195;
  public static final short TokenType196 = 196;
  public static final short TokenType197 = 197;
  public static final short TokenType198 = 198;
  public static final short TokenType199 = 199;
  public static final short TokenType200 = 200;
  public static final short TokenType201 = 201;
  public static final short TokenType202 = 202;
  public static final short TokenType203 = 203;
  public static final short TokenType204 = 204;
  public static final short TokenType205 = 205;
  public static final short TokenType206 = 206;
  public static final short TokenType207 = 207;
  public static final short TokenType208 = 208;
  public static final short TokenType209 = 209;
  public static final short TokenType210 = 210;
  public static final short TokenType211 = 211;
  public static final short TokenType212 = 212;
  public static final short TokenType213 = 213;
  public static final short TokenType214 = 214;
  public static final short TokenType215 = 215;
  public static final short TokenType216 = 216;
  public static final short TokenType217 = 217;
  public static final short TokenType218 = 218;
  public static final short TokenType219 = 219;
  public static final short TokenType220 = 220;
  public static final short TokenType221 = 221;
  public static final short TokenType222 = 222;
  public static final short TokenType223 = 223;
  public static final short TokenType224 = 224;
  public static final short TokenType225 = 225;
  public static final short TokenType226 = 226;
  public static final short TokenType227 = 227;
  public static final short TokenType228 = 228;
  public static final short TokenType229 = 229;
  public static final short TokenType230 = 230;
  public static final short TokenType231 = 231;
  public static final short TokenType232 = 232;
  public static final short TokenType233 = 233;
  public static final short TokenType234 = 234;
  public static final short TokenType235 = 235;
  public static final short TokenType236 = 236;
  public static final short TokenType237 = 237;
  public static final short TokenType238 = 238;
  public static final short TokenType239 = 239;
  public static final short TokenType240 = 240;
  public static final short TokenType241 = 241;
  public static final short TokenType242 = 242;
  public static final short TokenType243 = 243;
  public static final short TokenType244 = 244;
  public static final short TokenType245 = 245;
  public static final short TokenType246 = 246;
  public static final short TokenType247 = 247;
  public static final short TokenType248 = 248;
  public static final short TokenType249 = 249;
  public static final short TokenType250 = 250;
  public static final short TokenType251 = 251;
  public static final short TokenType252 = 252;
  public static final short TokenType253 = 253;
  public static final short TokenType254 = 254;
  public static final short TokenType255 = 255;
  public static final short TokenType256 = 256;
  public static final short TokenType257 = 257;
  public static final short TokenType259 = 259;
  public static final short TokenType260 = 260;
  public static final short TokenType261 = 261;
  public static final short TokenType262 = 262;
  public static final short TokenType263 = 263;
  public static final short TokenType264 = 264;
  public static final short TokenType265 = 265;
  public static final short TokenType266 = 266;
  public static final short TokenType267 = 267;
  public static final short TokenType268 = 268;
  public static final short TokenType269 = 269;
  public static final short TokenType270 = 270;
  public static final short TokenType271 = 271;
  public static final short TokenType272 = 272;
  public static final short TokenType273 = 273;
  public static final short TokenType274 = 274;
  public static final short TokenType275 = 275;
  public static final short TokenType276 = 276;
  public static final short TokenType277 = 277;
  public static final short TokenType278 = 278;
  public static final short TokenType279 = 279;
  public static final short TokenType280 = 280;
  public static final short TokenType281 = 281;
  public static final short TokenType282 = 282;
  public static final short TokenType283 = 283;
  public static final short TokenType284 = 284;
  public static final short TokenType285 = 285;
  public static final short TokenType286 = 286;
  public static final short TokenType287 = 287;
  public static final short TokenType288 = 288;
  public static final short TokenType289 = 289;
  public static final short TokenType290 = 290;
  public static final short TokenType291 = 291;
  public static final short TokenType292 = 292;
  public static final short TokenType293 = 293;
  public static final short TokenType294 = 294;
  public static final short TokenType295 = 295;
  public static final short TokenType296 = 296;
  public static final short TokenType297 = 297;
  public static final short TokenType298 = 298;
  public static final short TokenType299 = 299;
  public static final short TokenType300 = 300;
  public static final short TokenType301 = 301;
  public static final short TokenType302 = 302;
  public static final short TokenType304 = 304;
  public static final short TokenType305 = 305;
  public static final short TokenType306 = 306;
  public static final short TokenType309 = 309;
  public static final short TokenType310 = 310;
  public static final short TokenType311 = 311;
  public static final short TokenType312 = 312;
  public static final short TokenType313 = 313;
  public static final short TokenType314 = 314;
  public static final short TokenType315 = 315;
  public static final short TokenType316 = 316;
  public static final short TokenType317 = 317;
  public static final short TokenType318 = 318;
  public static final short TokenType319 = 319;
  public static final short TokenType320 = 320;
  public static final short TokenType321 = 321;
  public static final short TokenType322 = 322;
  public static final short TokenType323 = 323;
  public static final short TokenType324 = 324;
  public static final short TokenType325 = 325;
  public static final short TokenType326 = 326;
  public static final short TokenType327 = 327;
  public static final short TokenType328 = 328;
  public static final short TokenType329 = 329;
  public static final short TokenType330 = 330;
  public static final short TokenType331 = 331;
  public static final short TokenType332 = 332;
  public static final short TokenType333 = 333;
  public static final short TokenType334 = 334;
  public static final short TokenType335 = 335;
  public static final short TokenType336 = 336;
  public static final short TokenType337 = 337;
  public static final short TokenType338 = 338;
  public static final short TokenType339 = 339;
  public static final short TokenType340 = 340;
  public static final short TokenType341 = 341;
  public static final short TokenType342 = 342;
  public static final short TokenType343 = 343;
  public static final short TokenType344 = 344;
  public static final short TokenType345 = 345;
  public static final short TokenType346 = 346;
  public static final short TokenType347 = 347;
  public static final short TokenType348 = 348;
  public static final short TokenType349 = 349;
  public static final short TokenType350 = 350;
  public static final short TokenType351 = 351;
  public static final short TokenType352 = 352;
  public static final short TokenType353 = 353;
  public static final short TokenType354 = 354;
  public static final short TokenType355 = 355;
  public static final short TokenType356 = 356;
  public static final short TokenType357 = 357;
  public static final short TokenType358 = 358;
  public static final short TokenType359 = 359;
  public static final short TokenType360 = 360;
  public static final short TokenType361 = 361;
  public static final short TokenType362 = 362;
  public static final short TokenType363 = 363;
  public static final short TokenType364 = 364;
  public static final short TokenType365 = 365;
  public static final short TokenType366 = 366;
  public static final short TokenType368 = 368;
  public static final short TokenType369 = 369;
  public static final short TokenType370 = 370;
  public static final short TokenType371 = 371;
  public static final short TokenType372 = 372;
  public static final short TokenType373 = 373;
  public static final short TokenType374 = 374;
  public static final short TokenType375 = 375;
  public static final short TokenType376 = 376;
  public static final short TokenType377 = 377;
  public static final short TokenType378 = 378;
  public static final short TokenType379 = 379;
  public static final short TokenType380 = 380;
  public static final short TokenType381 = 381;
  public static final short TokenType382 = 382;
  public static final short TokenType383 = 383;
  public static final short TokenType386 = 386;
  public static final short TokenType387 = 387;
  public static final short TokenType388 = 388;
  public static final short TokenType389 = 389;
  public static final short TokenType390 = 390;
  public static final short TokenType391 = 391;
  public static final short TokenType392 = 392;
  public static final short TokenType393 = 393;
  public static final short TokenType394 = 394;
  public static final short TokenType395 = 395;
  public static final short TokenType396 = 396;
  public static final short TokenType397 = 397;
  public static final short TokenType398 = 398;
  public static final short TokenType399 = 399;
  public static final short TokenType400 = 400;
  public static final short TokenType401 = 401;
  public static final short TokenType402 = 402;
  public static final short TokenType403 = 403;
  public static final short TokenType404 = 404;
  public static final short TokenType405 = 405;
  public static final short TokenType406 = 406;
  public static final short TokenType407 = 407;
  public static final short TokenType408 = 408;
  public static final short TokenType409 = 409;
  public static final short TokenType410 = 410;
  public static final short TokenType411 = 411;
  public static final short TokenType412 = 412;
  public static final short TokenType413 = 413;
  public static final short TokenType414 = 414;
  public static final short TokenType415 = 415;
  public static final short TokenType416 = 416;
  public static final short TokenType417 = 417;
  public static final short TokenType418 = 418;
  public static final short TokenType419 = 419;
  public static final short TokenType420 = 420;
  public static final short TokenType421 = 421;
  public static final short TokenType422 = 422;
  public static final short TokenType423 = 423;
  public static final short TokenType424 = 424;
  public static final short TokenType425 = 425;
  public static final short TokenType426 = 426;
  public static final short TokenType427 = 427;
  public static final short TokenType428 = 428;
  public static final short TokenType429 = 429;
  public static final short TokenType430 = 430;
  public static final short TokenType431 = 431;
  public static final short TokenType432 = 432;
  public static final short TokenType433 = 433;
  public static final short TokenType434 = 434;
  public static final short TokenType435 = 435;
  public static final short TokenType436 = 436;
  public static final short TokenType437 = 437;
  public static final short TokenType438 = 438;
  public static final short TokenType439 = 439;
  public static final short TokenType440 = 440;
  public static final short TokenType441 = 441;
  public static final short TokenType442 = 442;
  public static final short TokenType443 = 443;
  public static final short TokenType444 = 444;
  public static final short TokenType445 = 445;
  public static final short TokenType446 = 446;
  public static final short TokenType447 = 447;
  public static final short TokenType448 = 448;
  public static final short TokenType449 = 449;
  public static final short TokenType450 = 450;
  public static final short TokenType451 = 451;
  public static final short TokenType452 = 452;
  public static final short TokenType453 = 453;
  public static final short TokenType454 = 454;
  public static final short TokenType455 = 455;
  public static final short TokenType456 = 456;
  public static final short TokenType457 = 457;
  public static final short TokenType458 = 458;
  public static final short TokenType459 = 459;
  public static final short TokenType460 = 460;
  public static final short TokenType461 = 461;
  public static final short TokenType462 = 462;
  public static final short TokenType463 = 463;
  public static final short TokenType464 = 464;
  public static final short TokenType465 = 465;
  public static final short TokenType466 = 466;
  public static final short TokenType467 = 467;
  public static final short TokenType468 = 468;
  public static final short TokenType469 = 469;
  public static final short TokenType470 = 470;
  public static final short TokenType471 = 471;
  public static final short TokenType472 = 472;
  public static final short TokenType473 = 473;
  public static final short TokenType474 = 474;
  public static final short TokenType475 = 475;
  public static final short TokenType476 = 476;
  public static final short TokenType477 = 477;
  public static final short TokenType478 = 478;
  public static final short TokenType479 = 479;
  /**
   * Per-column state indexed by column position and replaced by each writeColumnMetadata call.
   * writeRowBatches reads the types, lengths, scales and precisions from here, so these arrays
   * must describe the columns of the QueryResult being written.
   */
  protected byte[] columnTypes;
  protected short[] columnLengths;
  protected byte[] columnScales;
  protected byte[] columnPrecisions;
  protected boolean[] columnOptional;
  protected String[] columnNames;
  
  protected AbstractQueryExecutor() {}
  
  /**
   * Each concrete executor implements this entry point; it receives the session that results go
   * to, the request and its argument values.
   */
  public abstract void execute(TdsSession session, SqlStatement request, Object[] arguments)
    throws TdsException;
  
  /**
   * Does nothing by default, so subclasses that hold nothing need not override it.
   */
  public void close()
    throws TdsException
  {}
  
  /**
   * Uses a fresh TdsWriter for one whole result. Any exception from the steps below, including a
   * TdsException, is rethrown as a new TdsException with code 16.
   */
  protected void writeRows(TdsSession session, QueryResult rows, short command, boolean resumable)
    throws TdsException
  {
    TdsWriter buffer = new TdsWriter();
    try
    {
      // In resumable mode this count covers only the rows written before the session asked to
      // pause, not the whole result.
      int rowCount = createRows(session, rows, buffer, resumable);
      // A cancelled session gets no DONE token, so the response ends without the final packet that
      // writeChunk would send.
      if (!session.isCancelled()) {
        writeChunk(session, buffer, command, rowCount);
      }
    }
    catch (Exception exception)
    {
      throw new TdsException(16, ExceptionText.describe(exception));
    }
  }
  
  /**
   * Sends whatever is still buffered as a non-final packet, then writes a DONE token with status
   * doneCount, the command and the row count, and sends that as the final packet. Flushing first keeps
   * the token alone in the final packet, because sending resets the buffer.
   */
  public void writeChunk(TdsSession session, TdsWriter buffer, short command, int rowCount)
    throws TdsException
  {
    long version = session.getVersion();
    // An empty buffer is still sent here, because this call passes whatever the buffer holds,
    // including nothing.
    sendPacketFlag(session, NullLengths.packetTypeTabularResult, buffer, false);
    NullLengths.writeDone(buffer, version, NullLengths.doneCount, command, rowCount);
    sendPacketFlag(session, NullLengths.packetTypeTabularResult, buffer, true);
  }
  
  /**
   * Clears any pending record, writes the metadata, writes the rows and flushes what is left as a
   * non-final packet. It returns the number of rows that writeRowBatches wrote. Every exception is
   * rewrapped with code 16, so an IOException or TdsException from writeColumnMetadata reaches the
   * caller in the same form.
   */
  public int createRows(TdsSession session, QueryResult rows, TdsWriter buffer, boolean resumable)
    throws TdsException
  {
    int i = 0;
    try
    {
      // Because this is cleared first, writeRowBatches below finds no existing record, so a pause
      // during this call always creates a new PendingRows and never updates an older one.
      session.setPendingRows(null);
      // Must run before writeRowBatches, which indexes the column arrays this call replaces.
      writeColumnMetadata(session, rows.getTable(), rows.getColumns(), buffer);
      i = writeRowBatches(session, rows, buffer, resumable);
      if (!session.isCancelled()) {
        // Status 0 is the same value sendPacketFlag uses for a non-final packet. The final packet
        // comes later from writeChunk.
        sendPacket(session, NullLengths.packetTypeTabularResult, buffer, 0);
      }
    }
    catch (Exception exception)
    {
      throw new TdsException(16, ExceptionText.describe(exception));
    }
    return i;
  }
  
  /**
   * Writes each row as a marker byte followed by one value per column, using the column arrays
   * from the last writeColumnMetadata. Each row is sent right after it is written. In resumable
   * mode a true result from sendAndCheck stops the loop and records the position, so a later call
   * can continue from the same QueryResult. Otherwise every row is written. Returns the count of
   * rows written in this call.
   */
  public int writeRowBatches(TdsSession session, QueryResult rows, TdsWriter buffer, boolean resumable)
    throws TdsException
  {
    long version = session.getVersion();
    Encoder encoder = session.getEncoder();
    int i = 0;
    int columnCount = rows.getColumns().length;
    boolean paused = false;
    // Read once, before the loop. createRows clears it first, so it is non-null only when this
    // method is called directly while the session still holds a record.
    PendingRows pending = session.getPendingRows();
    try
    {
      // Each next() advances to the following row. Rows already consumed before this call, as
      // after an earlier pause, are not revisited.
      while (rows.next())
      {
        buffer.writeByte(NullLengths.tokenRow);
        for (int m = 0; m < columnCount; m++)
        {
          Object value = rows.getValue(m);
          // Column m is encoded with the metadata stored at index m. If the column arrays came
          // from a different column list and are shorter, the index fails, and the catch below
          // rewraps that failure.
          NullLengths.writeValue(buffer, version, columnTypes[m], encoder, columnLengths[m], columnScales[m], columnPrecisions[m], value);
        }
        // Counts rows written in this call only. For example, if a call writes 3 rows and pauses
        // after the third, i is 3, whatever was written before.
        i++;
        if (resumable)
        {
          // sendAndCheck sends the row and empties the buffer. A true result means the session
          // wants output to stop for now.
          paused = sendAndCheck(session, NullLengths.packetTypeTabularResult, buffer, 0);
          if (paused)
          {
            // remember how far the rows got so sending can go on later
            if (pending != null)
            {
              // When a record already exists, it is updated in place with this call's count rather
              // than replaced.
              pending.setRowCount(i);
              break;
            }
            // The record keeps this executor and the QueryResult so the remaining rows can be
            // written later by the same code.
            session.setPendingRows(new PendingRows(this, rows, i));
            break;
          }
        }
        else
        {
          // Without resumable mode, each row still goes out as its own non-final packet, and the
          // loop runs until the result is exhausted.
          sendPacket(session, NullLengths.packetTypeTabularResult, buffer, 0);
        }
      }
    }
    catch (Exception exception)
    {
      // Wrapped with code 16 like the other writing steps.
      throw new TdsException(16, ExceptionText.describe(exception));
    }
    // Reaching the end without a pause while a record was held means the remaining rows are now
    // all written. The record is finished and then removed from the session, so the next result
    // starts clean.
    if ((!paused) && (pending != null))
    {
      pending.finish(session);
      session.setPendingRows(null);
    }
    return i;
  }
  
  /**
   * Rebuilds every column array at the size of the new column list, then writes the COLMETADATA
   * token, the column count and one entry per column. It sends the buffer after each column.
   * Unlike the other writers, it lets IOException and TdsException pass through unwrapped.
   */
  protected void writeColumnMetadata(TdsSession session, TableName table, ColumnInfo[] columns, TdsWriter buffer)
    throws IOException, TdsException
  {
    long version = session.getVersion();
    Encoder encoder = session.getEncoder();
    // With zero columns, the arrays are empty, the count 0 is written and the loop sends nothing.
    // A null columns array fails here before anything is written.
    int i = columns.length;
    columnTypes = new byte[i];
    columnLengths = new short[i];
    columnScales = new byte[i];
    columnPrecisions = new byte[i];
    columnOptional = new boolean[i];
    columnNames = new String[i];
    try
    {
      buffer.writeByte(NullLengths.tokenColMetaData);
      buffer.writeShort(i);
      // The table name is split once and shared by every column entry. A null table passes null
      // parts to writeColumnInfo.
      String[] tableNameParts = table == null ? null : TableNames.split(table);
      for (int k = 0; k < i; k++)
      {
        ColumnInfo column = columns[k];
        // column flag bits
        short flags = 0;
        if (column.nullable) {
          flags = (short)(flags | NullLengths.columnNullable);
        }
        if (!column.readOnly) {
          flags = (short)(flags | NullLengths.columnUpdateable);
        }
        if (column.optional) {
          // Optional columns set bit 0x10 directly rather than through a named NullLengths
          // constant.
          flags = (short)(flags | 0x10);
        }
        // The int length, scale and precision are narrowed by these casts. A length above 32767,
        // or a scale or precision above 127, wraps to a negative value, and the same narrowed
        // values are stored in the arrays below.
        NullLengths.writeColumnInfo(buffer, version, tableNameParts, column.name, 0, column.type, (short)column.length, (byte)column.scale, (byte)column.precision, flags, encoder);
        
        columnTypes[k] = column.type;
        columnLengths[k] = (short)column.length;
        columnScales[k] = (byte)column.scale;
        columnPrecisions[k] = (byte)column.precision;
        columnOptional[k] = column.optional;
        columnNames[k] = column.name;
        // Each column entry is sent as its own non-final packet, so the buffer is empty again
        // before the next column is written.
        sendPacketFlag(session, NullLengths.packetTypeTabularResult, buffer, false);
      }
    }
    catch (IOException ioException)
    {
      throw ioException;
    }
    catch (TdsException tdsException)
    {
      throw tdsException;
    }
  }
  
  /**
   * Returns the session's verdict on whether to pause. The buffer is reset only after the send
   * returns, so the next row starts in an empty buffer.
   */
  public static boolean sendAndCheck(TdsSession session, short packetType, TdsWriter buffer, int status)
  {
    boolean paused = session.sendAndCheck(packetType, buffer.getData(), status);
    buffer.reset();
    return paused;
  }
  
  /**
   * Passes the caller's status straight through, then empties the buffer for reuse.
   */
  public static void sendPacket(TdsSession session, short packetType, TdsWriter buffer, int status)
  {
    session.send(packetType, buffer.getData(), status);
    buffer.reset();
  }
  
  /**
   * Maps the last flag to status 3 and anything else to 0. Both writeChunk and writeColumnMetadata
   * rely on this mapping to mark the final packet.
   */
  public static void sendPacketFlag(TdsSession session, short packetType, TdsWriter buffer, boolean last)
  {
    session.send(packetType, buffer.getData(), last ? 3 : 0);
    buffer.reset();
  }
  
  /**
   * Same as executeQueryWithList with a null parameter list.
   */
  public QueryResult executeQuery(TdsSession session, SqlStatement request, int limit, DataSource connection, int[] rowCountOut)
    throws TdsException
  {
    return executeQueryWithList(session, request, limit, connection, rowCountOut, null);
  }
  
  /**
   * Produces the SQL text, runs it with the given row limit and parameters, optionally reports the
   * row count, and returns a QueryResult bound to the session's version. Every exception, whatever
   * its source, becomes a TdsException with code 15.
   */
  public QueryResult executeQueryWithList(TdsSession session, SqlStatement request, int limit, DataSource connection, int[] rowCountOut, List<NamedParameter> parameters)
    throws TdsException
  {
    try
    {
      SqlStatement statement = request.getStatement();
      String str;
      // A parsed statement is rendered to SQL by a writer for the configured dialect. Without one,
      // the raw SQL text is used as given.
      if (statement != null)
      {
        SqlWriter formatter = SqlWriter.forDialect(Configuration.current.get(SettingKey.Dialect));
        String tableName = connection.getTableName();
        CatalogEntry[] tables = connection.getTables(null);
        TableName table;
        // Only when the source lists more than one table can the statement's own table name
        // replace the connection's default. For example, with two tables and a statement on
        // "orders", tableName becomes "orders". With zero or one table, or a null or empty
        // statement table, connection.getTableName() is kept.
        if ((tables != null) && (tables.length > 1))
        {
          table = statement.getTable();
          if ((table != null) && (!StringUtils.isEmpty(table.getTable()))) {
            tableName = table.getTable();
          }
        }
        // The binder works on the request before it is formatted, so the SQL written on the next
        // line reflects the chosen table name.
        new TableNameBinder(tableName).bind(request);
        str = formatter.write(request.getStatement());
      }
      else
      {
        str = request.getSql();
      }
      PreparedQuery query = createStatement(connection, 1, str);
      query.setLimit(limit);
      ExecutionResult data = query.execute(parameters);
      // rowCountOut acts as an out parameter. Only its first slot is set, and a null or empty
      // array is skipped.
      if ((rowCountOut != null) && (rowCountOut.length > 0)) {
        rowCountOut[0] = data.getRowCount();
      }
      // In the raw-SQL case, request.getStatement() is null, and the QueryResult receives that
      // null.
      return new QueryResult(request.getStatement(), data, session.getVersion());
    }
    catch (Exception exception)
    {
      throw new TdsException(15, ExceptionText.describe(exception));
    }
  }
  
  /**
   * The factory is created on the first call and reused for every later statement built by this
   * executor.
   */
  public PreparedQuery createStatement(DataSource connection, int mode, String sql)
    throws Exception
  {
    if (statementFactory == null) {
      statementFactory = new StatementFactory();
    }
    return statementFactory.create(connection, mode, sql);
  }
}
