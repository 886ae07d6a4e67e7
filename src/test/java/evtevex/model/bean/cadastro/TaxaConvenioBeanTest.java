package evtevex.model.bean.cadastro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.model.vo.cadastro.TaxaConvenioVO;

import org.junit.jupiter.api.Test;

/**
 * A ligação da taxa ao convênio convertida no seu Mapeamento VO.
 */
class TaxaConvenioBeanTest {

    @Test
    void toVODaTaxaDoConvenioDaOVO() {
        TaxaConvenioBean bean = new TaxaConvenioBean();
        assertTrue(bean.toVO() instanceof TaxaConvenioVO);
    }
}
