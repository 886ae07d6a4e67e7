/*
 * Reuses the advia1200 MarkSpecifications unchanged, adding no members of its own.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800v1;

public class MarkSpecifications extends evtevex.laboratorio.interfaceamento.interfaces.advia1200.MarkSpecifications {

}
