/*
 * Passes receipt-printing requests straight to ImprimirComprovanteDao and returns its String
 * result unchanged.
 */
package evtevex.service.impressao;

import evtevex.model.dao.impressao.ImprimirComprovanteDao;

public class ImprimirComprovanteService {

    private ImprimirComprovanteDao dao = new ImprimirComprovanteDao();

    /**
     * All nine arguments are forwarded in the same order with no checks, so a null or empty filial
     * or requisicao reaches the DAO as given.
     */
    public String imprimir(String filial, String requisicao, boolean isAlimentos, String parametroOrdenacaoComprovante,
            boolean parametrosOrdenarSetor, int parametrosCasasPrecoExame, int parametrosArredondamentoPrecoExame,
            boolean parametrosPrecoMetodologia, boolean isOcultarApenasFaturamento) {
        return dao.imprimir(filial, requisicao, isAlimentos, parametroOrdenacaoComprovante, parametrosOrdenarSetor,
                parametrosCasasPrecoExame, parametrosArredondamentoPrecoExame, parametrosPrecoMetodologia, 
                isOcultarApenasFaturamento);
    }

}
