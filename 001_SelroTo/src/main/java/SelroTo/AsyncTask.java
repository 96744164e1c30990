package SelroTo;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * An operation run made ready to be run later (e.g. by an executor); it gives the rows pushed.
 */
public interface AsyncTask extends Callable<List<ItemData>>
{
  @Override
  List<ItemData> call() throws RssbusBaseException;
}
