/*
 * Holds one row of the notafiscalcomposicao table, keyed by a filial and a notaFiscal, plus an
 * in-memory list of further NotaFiscalVO objects. Each setter stores its value and then passes the
 * field's Java name, not its column name, to addCampoAlterado from AbstractThreadBean. The list
 * setter reports its change in the same way, even though that field is tagged @FieldTransient.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;

import java.util.ArrayList;

/**
 * Bean representando a tabela notafiscalcomposicao
 * 
 */
@DataBaseTable("notafiscalcomposicao")
public class NotaFiscalComposicaoBean extends AbstractThreadBean {

	/**
	 * Together with notaFiscal this forms the composite key, and both fields carry the
	 * primary-key, not-null and foreign-key annotations.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("nfi_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private NotaFiscalVO notaFiscal;

	@FieldTransient
	private ArrayList<NotaFiscalVO> notasFiscaisComposicao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public NotaFiscalVO getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscalVO notaFiscal) {
		this.notaFiscal = notaFiscal;
		this.addCampoAlterado("notaFiscal");
	}

	public ArrayList<NotaFiscalVO> getNotasFiscaisComposicao() {
		return notasFiscaisComposicao;
	}

	public void setNotasFiscaisComposicao(
			ArrayList<NotaFiscalVO> notasFiscaisComposicao) {
		this.notasFiscaisComposicao = notasFiscaisComposicao;
		this.addCampoAlterado("notasFiscaisComposicao");
	}

	@Override
	public AbstractThreadBean toVO() {
		return null;
	}

}
