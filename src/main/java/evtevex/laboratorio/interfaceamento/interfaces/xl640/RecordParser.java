package evtevex.laboratorio.interfaceamento.interfaces.xl640;

/******************************************************************************
 ***   RecordParser
 ****************************************************************************
 *
 * Faz à análise de um pacote de dados.
 *
 ******************************************************************************/

public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.response920.RecordParser { }
