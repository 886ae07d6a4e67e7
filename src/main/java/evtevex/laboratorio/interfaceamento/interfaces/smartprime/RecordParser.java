package evtevex.laboratorio.interfaceamento.interfaces.smartprime;

/**
 * Parseador de records do padrão ASTM do Smart Prime: o mesmo do Smart 200 +
 * (código de barras no campo 3, código do teste no item number).
 */
public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.smart200plus.RecordParser {
}
