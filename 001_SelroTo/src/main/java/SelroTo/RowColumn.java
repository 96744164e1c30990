package SelroTo;

/** An RPC parameter under the name the request reader creates it with. */
public class RowColumn extends RpcParameter {
}
