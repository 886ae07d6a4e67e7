package evtevex.laboratorio.interfaceamento.interfaces.architectsr1000i;

//Segue a interface architect
public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.architect.RecordParser {
}
