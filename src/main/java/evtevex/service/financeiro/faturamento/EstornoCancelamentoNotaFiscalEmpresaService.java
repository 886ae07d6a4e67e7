/*
 * Lets the user pick an invoice through a search dialog, check its status, and then cancel or
 * reverse it after a confirmation and a reason dialog. Changes are committed through
 * Conexao.arquivaSQL or rolled back through Conexao.anulaSQL. The DAO supplies request data and
 * the multi-guide text. NotaFiscalService runs the search, loads the invoice and performs the
 * cancellation or reversal. pesquisar only returns invoices that pass notaFiscalValida, while
 * cancelarEstornaNF does not check the status again itself.
 */
package evtevex.service.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoCancelamento;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.dao.financeiro.faturamento.EstornoCancelamentoNotaFiscalEmpresaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import javax.swing.JOptionPane;

public class EstornoCancelamentoNotaFiscalEmpresaService {

	/**
	 * Used only by getDadosRequisicao and getMultiguiasRequisicao; the cancellation path goes
	 * through NotaFiscalService instead.
	 */
	private final EstornoCancelamentoNotaFiscalEmpresaDao dao;
	private final NotaFiscalService notaService;

	public EstornoCancelamentoNotaFiscalEmpresaService() {
		this.dao = new EstornoCancelamentoNotaFiscalEmpresaDao();
		this.notaService = new NotaFiscalService();
	}
	
	/**
	 * Lets callers supply both collaborators, whereas the no-argument constructor builds default
	 * instances.
	 */
	public EstornoCancelamentoNotaFiscalEmpresaService(EstornoCancelamentoNotaFiscalEmpresaDao dao,
            NotaFiscalService notaService) {
        this.dao = dao;
        this.notaService = notaService;
    }

	/**
	 * A null bean short-circuits to null without running a query; SQL errors reach the caller.
	 */
	public RequisicaoVO getDadosRequisicao(NotaFiscalBean bean) throws SQLException {
		return bean == null ? null : dao.pesquisarDadosRequisicao(bean);
	}
	
	/**
	 * Any failure is shown in an error dialog and turned into an empty string, so callers never
	 * see an exception from here.
	 */
	public String getMultiguiasRequisicao(int filial, int nfiCodigo) {
		try {
			return dao.getMultiguiasRequisicao(filial, nfiCodigo);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
			return "";
		}
	}

	/**
	 * Returns null when the search is dismissed, when the loaded invoice is null or fails
	 * notaFiscalValida (which has already warned the user), or after any exception (shown in an
	 * error dialog).
	 */
	public NotaFiscalBean pesquisar() {
		NotaFiscalBean ntFiscalBean = null;
		try {
			AbstractThreadVO vo = notaService.pesquisaEstornoCancelamentoPessoaFisicaVO(Laboratorio.getInstancia(),
					new NotaFiscalVO(), "Pesquisando Notas Fiscais", true, "E");
			if (vo == null) {
				return ntFiscalBean;
			}
			// The selected VO is cast to NotaFiscalVO, and its branch code and invoice code, both
			// as strings, form the key used to load the full bean.
			ntFiscalBean = (NotaFiscalBean) notaService.get(((NotaFiscalVO) vo).getFilial().getCodigo().toString(), 
					  ((NotaFiscalVO) vo).getCodigo().toString());
			
			if (ntFiscalBean != null && notaFiscalValida(ntFiscalBean)) {
			    return ntFiscalBean;
			}
			ntFiscalBean = null;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
			return ntFiscalBean;
		}
		
		return ntFiscalBean;
	}
	
    public void cancelarEstornaNF(NotaFiscalBean notaFiscalBean, boolean cancelaNF) {
		// Only YES_OPTION of the confirmation dialog goes on; any other answer leaves the invoice
		// untouched.
		if (Funcoes.mensagem(Laboratorio.getInstancia(), "Você realmente deseja" + (cancelaNF ? " cancelar " : " estornar ") + "a nota fiscal?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {						
			
			SolicitarMotivoCancelamento telaMotivoCancelamento = new SolicitarMotivoCancelamento(Laboratorio.getInstancia(), "Motivo de Cancelamento", false);
			telaMotivoCancelamento.setVisible(true);
			
			// A dialog closed without OK aborts silently; an OK with no reason code (-1) or with
			// the cancelled flag set shows a warning instead. Nothing has been written at either
			// point.
			if (!telaMotivoCancelamento.getOK()) {
				return;
			} else if (telaMotivoCancelamento == null || telaMotivoCancelamento.getCodigoMotivo() == -1 || telaMotivoCancelamento.getCancelado()) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "O Motivo de Cancelamento da Nota Fiscal não foi selecionado.\nO" + (cancelaNF ? " cancelamento" : " estorno") + " será abortado.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			
			try {
				// The code and RPS number are read before the service call and are later passed to
				// the success message.
				String codigoNotaFiscal = String.valueOf(notaFiscalBean.getCodigo());
				Long numeroRps = notaFiscalBean.getNumeroRps();
				String msg = new NotaFiscalService().cancelarEstornaNFPessoaFisica(cancelaNF, notaFiscalBean, telaMotivoCancelamento);
				// A non-empty message means success and leads to Conexao.arquivaSQL; an empty one
				// leads to Conexao.anulaSQL.
				if (!Funcoes.textoVazio(msg)) {
					Conexao.arquivaSQL();
					// The success dialog appears only when there is no RPS number or when
					// cancelling, so a reversal of an invoice that has an RPS commits with no
					// dialog.
					if (numeroRps == null || cancelaNF) {
						Funcoes.mensagem(Laboratorio.getInstancia(), showMensagemCanceladaOuEstornada(notaFiscalBean, cancelaNF, codigoNotaFiscal, numeroRps), Funcoes.MENSAGEM_INFORMACAO);
					}
				} else {
					Conexao.anulaSQL();
					Funcoes.mensagem(Laboratorio.getInstancia(), msg, Funcoes.MENSAGEM_AVISO);
				}
			} catch (Exception e) {
				// Any exception from the service call or the commit triggers a rollback; an error
				// dialog appears only if the rollback itself throws.
				try {
					Conexao.anulaSQL();
				} catch (Exception e1) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
				}
			}
		}
	}

    /**
     * Example: with no RPS, reversal and code "15", this yields the "foi estornada com sucesso"
     * text for "15". With an RPS, cancelling reads the RPS from the bean rather than from
     * numeroRps, and reversing returns "".
     */
    public String showMensagemCanceladaOuEstornada(NotaFiscalBean notaFiscalBean, boolean cancelaNF,
            String codigoNotaFiscal, Long numeroRps) {
        String mensagem = "";
		if (numeroRps == null) {
			mensagem = "A nota fiscal número: \"" + codigoNotaFiscal + "\"" + " foi" + (cancelaNF ? " cancelada " : " estornada ") + "com sucesso.";
		} else if (cancelaNF) {
			mensagem = "Requisitado cancelamento da  nota fiscal (RPS = \"" + notaFiscalBean.getNumeroRps() + "\").";
		}
        return mensagem;
    }

    /**
     * Requires a non-null situation, since equals is called on it. Warns and returns false for
     * status C and, when there is no RPS number, also for status E; with an RPS number, also for
     * any status other than A.
     */
    public boolean notaFiscalValida(NotaFiscalBean notaFiscalBean) {
        if (notaFiscalBean.getNumeroRps() == null) {
			if (notaFiscalBean.getSituacao().equals("C")) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal já foi \"Cancelada\".", Funcoes.MENSAGEM_AVISO);
				return false;
			} else if (notaFiscalBean.getSituacao().equals("E")) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal já foi \"Estornada\".", Funcoes.MENSAGEM_AVISO);
				return false;
			}
		} else {
    		if (notaFiscalBean.getSituacao().equals("C")) {
    			Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal já foi \"Cancelada\".", Funcoes.MENSAGEM_AVISO);
    			return false;
    		} else if (!notaFiscalBean.getSituacao().equals("A")) {
    			Funcoes.mensagem(Laboratorio.getInstancia(), "Somente notas fiscais \"Autorizadas\" podem ser canceladas.", Funcoes.MENSAGEM_AVISO);
    			return false;
    		}
		}
        return true;
    }
}
