package evtevex.laboratorio.estoque;

import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;

/**
 * Nesta classe é mantida transitóriamente um objeto que estará sendo inserido, assim pode ser acessado informações de
 * primárias do objeto.
 */
public class MaterialLoteLancamentoInserir {

    /**
     * Pairs a lot bean with its lot stock entry bean while they are being inserted. The
     * constructor stores both references as given, without copying or null checks.
     */
    private MaterialLoteBean materialLoteBean;
    private MaterialLoteLanctoEstoqueBean materialLoteLanctoEstoqueBean;

    public  MaterialLoteLancamentoInserir(MaterialLoteBean materialLoteBean, MaterialLoteLanctoEstoqueBean materialLoteLanctoEstoque) {
        this.materialLoteBean = materialLoteBean;
        this.materialLoteLanctoEstoqueBean = materialLoteLanctoEstoque;
    }

    public MaterialLoteBean getMaterialLoteBean() {
        return materialLoteBean;
    }

    public MaterialLoteLanctoEstoqueBean getMaterialLoteLanctoEstoqueBean() {
        return materialLoteLanctoEstoqueBean;
    }

}
