/*
 * Converts one typed value to and from the text form used in exchanged data, and reports the Java
 * type it handles.
 */
package evtevex.apoio.servidorws;

interface DadoParser<K> {
  String dadoToString(K dado);
  K stringToDado(String string);
  Class<K> getTipo();
}
