/*
 * Record-form cycle on FrmCadPadraoNovo: novo sets status 2, editar sets status 3, and cancelar or
 * a clearing save set status 1, with subclasses supplying the search, field and bean hooks. Writes
 * go to service.gravaAutoCopiaSemCommit with Variaveis.filialPadrao and getCopiaFiliais, followed
 * by Conexao.arquivaSQL on success or Conexao.anulaSQL on any exception.
 */
package evtevex.comum.padroes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;

import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

public abstract class FrmCadPadraoBeanNovo extends FrmCadPadraoNovo {
	protected AbstractThreadService service = null;
	/**
	 * Private here, so subclasses cannot see the record pending deletion; excluir sets it and the
	 * deferred Runnable clears it.
	 */
	private AbstractThreadBean beanDelete = null;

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
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					preencherCampos(beanDelete);

					// Answering no skips only the write; limparCampos and the reset of beanDelete
					// still run.
					if (Funcoes.mensagem(FrmCadPadraoBeanNovo.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
						try {
							service.gravaAutoCopiaSemCommit(beanDelete, 2, Variaveis.filialPadrao, getCopiaFiliais());
							Conexao.arquivaSQL();
						} catch (Exception e) {
							// An SQLException from anulaSQL is swallowed so the user still sees
							// the original error.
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
		// Hides the form at once in status 1; otherwise it hides only after the user answers YES.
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
					// Passes 0 when the record was started by novo (status 2) and 1 otherwise,
					// such as after editar.
					service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());

					Conexao.arquivaSQL();

					// salvar() passes true; with false the saved record stays in the fields and
					// the status is unchanged.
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
