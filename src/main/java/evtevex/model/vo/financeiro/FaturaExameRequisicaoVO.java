/*
 * Names the "faturaexamerequisicao" table but adds no fields beyond those AbstractThreadVO
 * supplies.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

@DataBaseTable(value = "faturaexamerequisicao")
public class FaturaExameRequisicaoVO extends AbstractThreadVO{

}
