/*
 * Reads and writes notafiscalcomposicao, which links a nota fiscal to the notas that compose it.
 * getBean gathers the composing notas that pass a situacao and RPS filter, ordered by nfi_numero,
 * and loads each one in full through NotaFiscalService. It can also put the nota itself at the
 * head of the list. insert writes one link row per nota in the bean's list.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.NotaFiscalComposicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

public class NotaFiscalComposicaoDao extends AbstractThreadDao {
	/**
	 * Returns null when filial or codigo is null or blank. Otherwise it returns a bean holding the
	 * nota itself and the list of composing notas, or null when that list ends up empty.
	 */
	public AbstractThreadBean getBean(String filial, String codigo, boolean adicionarPropriaNota)
			throws Exception {
		final Statement st = Conexao.getStatement();
	    final ArrayList<NotaFiscalVO> lista = new ArrayList<NotaFiscalVO>();
		if (filial == null || codigo == null || (Funcoes.textoVazio(filial))
				|| (Funcoes.textoVazio(codigo))) {
			return null;
		} else {
			final StringBuilder buf = new StringBuilder();
			buf.append(" select nfc.nfi_kodigo as notafiscalcomposicao ");
			buf.append("   from notafiscalcomposicao nfc ");			
			buf.append("   join notafiscal nfi on nfi.fil_codigo = nfc.fil_codigo and nfi.nfi_codigo = nfc.nfi_kodigo ");
			// A composing nota counts if nfi_numerorps is null and nfi_situacao is 'A' or 'I', or
			// if nfi_numerorps is set and nfi_situacao is 'A'.
			buf.append("        and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('").append("A")
					.append("', '").append("I").append("')) ");
			buf.append("          or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao = '").append("A").append("') ) ");
			buf.append("  where nfc.fil_codigo = ").append(filial);
			buf.append("    and nfc.nfi_codigo = ").append(codigo);
			buf.append("  order by nfi.nfi_numero ");
			
			final ResultSet rs = st.executeQuery(buf.toString());
			final FilialVO filialVO = new FilialVO();
			filialVO.setCodigo(Integer.parseInt(filial));
			final NotaFiscalComposicaoBean beanNotaComp = new NotaFiscalComposicaoBean();
			// The nota itself is loaded before the rows are read, so it can head the list when
			// adicionarPropriaNota is true.
			NotaFiscalVO notaVO = (NotaFiscalVO) new NotaFiscalService()
			.getVO(filial, codigo);
			beanNotaComp.setNotaFiscal(notaVO);
			if (adicionarPropriaNota)
				lista.add(notaVO);
			// Issues one NotaFiscalService.getVO call per matching row, appending each VO in
			// nfi_numero order.
			if (rs.next()) {
				do {
					notaVO = (NotaFiscalVO) new NotaFiscalService()
					.getVO(filial, rs
							.getString("notafiscalcomposicao"));
					lista.add(notaVO);
				} while (rs.next());
			}										
			beanNotaComp.setNotasFiscaisComposicao(lista);
			Conexao.fecharStatement(st);
			// When adicionarPropriaNota is true, the list holds at least the nota itself, so null
			// is returned only when the flag is false and no composing row matched. For example,
			// flag false and zero rows gives null.
			if (beanNotaComp.getNotasFiscaisComposicao().size() <= 0)
				return null;
			return beanNotaComp;
		}
	}		

	/**
	 * Returns without writing if the bean or filial is null, if filial is blank, or if the bean
	 * lacks a filial, a nota fiscal or a non-empty list. The filial written comes from
	 * bean.getFilial(), not from the filial argument.
	 */
	public void insert (NotaFiscalComposicaoBean bean, String filial) throws SQLException {
		StringBuilder buf = null;
		final Statement st = Conexao.getStatement();
		if (bean == null || filial == null ||
				(Funcoes.textoVazio(filial)))  return;
		if (bean == null || bean.getFilial() == null || bean.getNotaFiscal() == null 
				|| bean.getNotasFiscaisComposicao() == null || bean.getNotasFiscaisComposicao().size() <= 0 ) 
			return;	
		final Iterator<NotaFiscalVO> it = bean.getNotasFiscaisComposicao().iterator();
		while (it.hasNext()) {
			final NotaFiscalVO notaVO = it.next();
			buf = new StringBuilder();
			buf.append(" insert into notafiscalcomposicao ");
			// The values are written in column order: filial, the nota's codigo, then the
			// composing nota's codigo.
			buf.append(" values(").append(bean.getFilial().getCodigo());
			buf.append("       ,").append(bean.getNotaFiscal().getCodigo());
			buf.append("       ,").append(notaVO.getCodigo());
			buf.append(")");
			// Each link row is sent by its own executeUpdate, so an SQLException stops the loop
			// after the earlier rows have already been sent.
			st.executeUpdate(buf.toString());
		}
		Conexao.fecharStatement(st);
	}

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}
}
