/*
 * Records an exam swap on a requisition in the examerequisicaotrocas table, with a timestamp, the
 * swapped exam as text and the user. The key is the code plus the exam. The branch is required but
 * not in the key, and material, requisition and user are optional.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

import java.util.Date;

@DataBaseTable("examerequisicaotrocas")
public class ExameRequisicaoTrocaVO extends AbstractThreadVO {
	
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	/**
	 * Together with exame this forms the key, so the same code may repeat across different exams.
	 */
	@DataBaseField("ert_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	@DataBaseField("exa_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private ExameVO exame;
	
	@DataBaseField("mco_codigo")
	@DataBaseForeignKey
	private MaterialColetaVO matColeta;
	
	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	private RequisicaoVO requisicao;
	
	@DataBaseField("ert_datahora")
	@FieldTimeStamp
	private Date dataHora;
	
	@DataBaseField("ert_exametrocado")
	private String exameTrocado;
	
	@DataBaseField("usr_codigo")
	private UsuarioVO usuario;
}
