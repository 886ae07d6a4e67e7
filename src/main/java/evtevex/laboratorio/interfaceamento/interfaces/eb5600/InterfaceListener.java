package evtevex.laboratorio.interfaceamento.interfaces.eb5600;

/**
 * O EB5600 reusa o listener do BC5380, como a sua tela reusa a do BC5380.
 */
public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.bc5380.InterfaceListener {
}
