/*
 * Contract for running a text command identified by a key and returning its text result.
 */
package evtevex.apoio.servidorws;

public interface IServidorWS {
  String executaComando(String chave, String comando);

}
