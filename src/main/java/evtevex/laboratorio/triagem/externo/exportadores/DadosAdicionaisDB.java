package evtevex.laboratorio.triagem.externo.exportadores;

/**Dados adicionais do exportador do DB, com o mesmo comportamento de DadosAdicionaisAlvaro.
 * */
public class DadosAdicionaisDB extends DadosAdicionaisAlvaro{

}
