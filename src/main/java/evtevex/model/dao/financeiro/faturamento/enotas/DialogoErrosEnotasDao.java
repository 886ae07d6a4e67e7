/*
 * Writes one corrected field value for an eNotas validation error back to the database, using a
 * single UPDATE whose table, column and value come from the caller. The field's numeric type code
 * decides how the value is written: as quoted text, as a reformatted date, or as an unquoted
 * number. A combo's selected code can replace the typed value. The WHERE clause comes from the
 * error's bean, or from its parent bean when the record is marked as not yet registered.
 */
package evtevex.model.dao.financeiro.faturamento.enotas;

import evtevex.comum.Conexao;
import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisCombo;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.validador.ErroCampoEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.Statement;

import javax.swing.JComboBox;

public class DialogoErrosEnotasDao {

	public void salvar(Statement st, ErroCampoEnotas erro,
			String filial, String tabela, String coluna, String valor, JComboBox combo)
			throws Exception {
		StringBuilder buf = new StringBuilder();
		buf.append("update "); 
		buf.append(tabela);
		buf.append(" set ").append(coluna).append(" = ");
		
		// tipos gravados como texto entre aspas
		if( erro.getCampoEnotas().getTipo().getTipoEvtevex() == 3 || 
			erro.getCampoEnotas().getTipo().getTipoEvtevex() == 9 || 
			erro.getCampoEnotas().getTipo().getTipoEvtevex() == 8 ||
			erro.getCampoEnotas().getTipo().getTipoEvtevex() == 7 ||
			erro.getCampoEnotas().getTipo().getTipoEvtevex() == 15 ||
			erro.getCampoEnotas().getTipo().getTipoEvtevex() == 101)
		{
			// For combo fields the selected item is cast to DadosEspeciaisCombo, so combo must be
			// non-null and hold such an item, or a cast or null-pointer exception is thrown.
			if(erro.isCombo()){
				buf.append( DBUtil.bdText( ((DadosEspeciaisCombo)combo.getSelectedItem()).getCodigo().toString() ) );
			}else if(erro.getCampoEnotas().getTipo().getTipoEvtevex() ==  TecnospeedUtil.TipoDado.CNPJ.getTipoEvtevex()){
				// CNPJ values lose ".", "-" and "/" before saving, so "11.222.333/0001-44" is
				// stored as "11222333000144". The same cleaned text is also set as the payer CPF
				// on the bean, so the bean matches the database.
				buf.append(DBUtil.bdText(StringUtil.limpaString(valor, new String[] {".","-","/"})));
				NotaFiscalBean bean = (NotaFiscalBean) erro.getCampoEnotas().getBean();
				bean.setCpfPagador(StringUtil.limpaString(valor, new String[] {".","-","/"}));
			}else{
				buf.append( DBUtil.bdText( valor ) );
			}
		}else if ( erro.getCampoEnotas().getTipo().getTipoEvtevex() == 4 ){
			// Date values are converted to yyyy-MM-dd and wrapped in quotes here rather than
			// passed through bdText.
			buf.append(" '").append( Funcoes.formataData( "yyyy-MM-dd" , valor )).append("' ");
			
		} else if( erro.getCampoEnotas().getTipo().getTipoEvtevex() == 2 || 
				erro.getCampoEnotas().getTipo().getTipoEvtevex() == 1 ||
				erro.getCampoEnotas().getTipo().getTipoEvtevex() == 10){
			// Numeric type codes are appended without quotes: either the combo code or the typed
			// value after Funcoes.limpaCampos.
			buf.append( erro.isCombo() ? 
					((DadosEspeciaisCombo)combo.getSelectedItem()).getCodigo() 
					: Funcoes.limpaCampos(valor) );
		}
		buf.append( AbstractThreadDao.getWhere( erro.isNullCadastro() ? erro.getCampoEnotas().getBeanPai() : erro.getCampoEnotas().getBean() ) );
		// The caller owns the statement and must close it; this method does not close it.
		Conexao.executeUpdate(filial, st, buf.toString());
		
	}
}
