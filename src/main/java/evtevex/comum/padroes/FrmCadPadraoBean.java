/*
 * Base for record forms on FrmCadPadrao: novo sets status 2, editar sets status 3, and cancelar or
 * a clearing save return to status 1, each calling subclass hooks to search, fill, clear and
 * enable fields. Saves and deletes pass the bean to service.gravaAutoCopiaSemCommit with
 * Variaveis.filialPadrao and getCopiaFiliais, then call Conexao.arquivaSQL, or Conexao.anulaSQL if
 * anything throws. service starts null, so a subclass assigns it before any write.
 */
package evtevex.comum.padroes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

public abstract class FrmCadPadraoBean extends FrmCadPadrao {
	protected AbstractThreadService service = null;
	/**
	 * Holds the record chosen by excluir until the deferred Runnable has used it, and is reset to
	 * null afterwards.
	 */
	protected AbstractThreadBean beanDelete = null;

	public FrmCadPadraoBean() {
		painelCentral.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
	}

	@Override
	public void cancelar() {
		if (Funcoes.mensagem(this, "As informa\u00e7\u00f5es adicionadas ser\u00e3o perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();

			setStatus(1);
			controlaCampos();
		}
	}

	@Override
	public void editar() {
		limparCampos();

		AbstractThreadBean bean = pesquisar();

		if (bean != null) {
			setStatus(3);
			controlaCampos();
			preencherCampos(bean);
			painelCentral.grabFocus();
		}
	}

	@Override
	public void excluir() {
		beanDelete = pesquisar();

		if (beanDelete != null) {
			// The fill, question and write are queued on the Swing event thread, so the fields
			// show the record before the question appears; the Runnable reads beanDelete from the
			// field.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					preencherCampos(beanDelete);

					// Only the try below depends on the answer; the clearing after it runs whether
					// the user confirms or not.
					if (Funcoes.mensagem(FrmCadPadraoBean.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
						try {
							service.gravaAutoCopiaSemCommit(beanDelete, 2, Variaveis.filialPadrao, getCopiaFiliais());

							Conexao.arquivaSQL();
						} catch (Exception e) {
							try {
								Conexao.anulaSQL();
							} catch (SQLException e1) {
							}

							ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "FrmCadPadraoBean:59");
						}

					limparCampos();
					beanDelete = null;
				}
			});
		}
	}

	@Override
	public void fechar() {
		// Status 1 closes without asking; in any other status the form hides only on a YES answer.
		if (getStatus() == 1 || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) setVisible(false);
	}

	@Override
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		painelCentral.grabFocus();
	}

	@Override
	public void salvar() {
		salvar(true);
	}

	/*** TRANSAÇÃO DE BANCO DE DADOS SENDO FECHADA AQUI ***/
	public void salvar(boolean limparCampos) {
		if (validaCampos()) {
			AbstractThreadBean bean = getBeanPreenchido();

			if (bean != null) {
				try {
					// The operation code is 0 when the form was opened by novo (status 2) and 1
					// for any other status, such as 3 from editar; excluir uses 2.
					service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());

					Conexao.arquivaSQL();

					if (limparCampos) {
						limparCampos();
						setStatus(1);
						controlaCampos();
					}
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}

					ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
				}
			}
		}
	}

	protected abstract void controlaCampos();

	protected abstract void limparCampos();

	protected abstract AbstractThreadBean pesquisar();

	protected abstract AbstractThreadBean getBeanPreenchido();

	protected abstract void preencherCampos(AbstractThreadBean bean);

	protected abstract String getCopiaFiliais();
}
