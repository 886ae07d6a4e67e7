/*
 * Swing form for cancellation reasons, built on FrmCadPadraoBean: the constructor lays out code,
 * description, an NFS-e reason combo and a justification checkbox, and hands persistence to
 * MotivoCancelamentoService. The inherited flow moves the screen between numeric statuses, which
 * controlaCampos reads to enable fields. getBeanPreenchido turns the fields into a
 * MotivoCancelamentoBean, and preencherCampos does the reverse for a bean picked in pesquisar. The
 * NFS-e combo is filled, read and set only when the emitter captured at construction is NEOGRID.
 * salvar validates, builds the bean, writes it with the branch copy setting and keeps the saved
 * code for the search return.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.laboratorio.financeiro.faturamento.integracao.remover.IntegracaoG2KA;
import evtevex.laboratorio.financeiro.faturamento.integracao.remover.Padrao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.financeiro.MotivoCancelamentoBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.financeiro.MotivoCancelamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class MotivoCancelamento extends FrmCadPadraoBean {

	private JLabel labelCodigo = new JLabel("Código:");
	private JLabel labelDescricao = new JLabel("Descrição:");
	private JLabel labelCodigoMotivo = new JLabel("Motivo NFSE:");
	private JCheckBox checkExigeJustificativa = new JCheckBox("Exige Justificativa");

	private TTextField textCodigo = new TTextField(2, TTextField.TEXTO);
	private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);
	@SuppressWarnings("rawtypes")
	private JComboBox comboCodigoMotivo = new JComboBox();
	/**
	 * Stays empty until a save succeeds; it then holds the saved record's code as text for
	 * getRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa = "";

	/**
	 * Read once when the form is built, so a later change to Laboratorio.sistemaEmissorNFSe does
	 * not affect an open form.
	 */
	private SistemaEmissaoNFSe sistemaEmissaoNFSe = Laboratorio.sistemaEmissorNFSe;

	public MotivoCancelamento() {
		this.setName("MotivoCancelamento");
		this.setLabelDescricao("Cadastro de motivos de cancelamento para estorno de lançamentos");
		this.setLabelFormulario("Cadastro de motivos de cancelamento");
		this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_motivo_cancel.jpg"));
		// Configuração dos campos
		Dimension d;

		this.textCodigo.setPreferredSize(d = new Dimension(60, 20));
		this.textCodigo.setName("textCodigo");
		this.textCodigo.setMinimumSize(d);
		this.textCodigo.setUpperCase(true);

		// The small preferred width is not the shown width, because the description cell below
		// uses HORIZONTAL fill with weightx 1 and stretches the field.
		this.textDescricao.setPreferredSize(d = new Dimension(20, 20));
		this.textDescricao.setName("textDescricao");
		this.textDescricao.setMinimumSize(d);

		this.comboCodigoMotivo.setPreferredSize(d = new Dimension(400, 20));
		this.comboCodigoMotivo.setName("comboCodigoMotivo");
		this.comboCodigoMotivo.setMinimumSize(d);

		this.painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		this.painelCentral.add(this.labelCodigo, c);
		c.gridx++;
		this.painelCentral.add(this.textCodigo, c);
		c.gridy++;
		c.gridx = 0;
		this.painelCentral.add(this.labelDescricao, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1d;
		this.painelCentral.add(this.textDescricao, c);
		c.gridy++;
		c.gridx = 0;
		// Fill and weight are reset here so the combo keeps its 400 px width instead of inheriting
		// the description row's stretch.
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0d;
		this.painelCentral.add(this.labelCodigoMotivo, c);
		c.gridx++;
		this.painelCentral.add(this.comboCodigoMotivo, c);
		c.gridy++;
		c.gridx = 1;
		this.painelCentral.add(this.checkExigeJustificativa, c);
		this.checkExigeJustificativa.setName("checkExigeJustificativa");
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1d;
		c.weighty = 1d;
		c.fill = GridBagConstraints.BOTH;
		// The empty panel spans three columns and takes all spare width and height, which keeps
		// the field rows packed at the top left.
		this.painelCentral.add(new JPanel(), c);

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());

		// Items are loaded only for NEOGRID; for any other emitter the combo stays empty, so
		// controlaCampos keeps it disabled.
		if (this.sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID) {
			this.preencheCodigosMotivoCancelamento();
		}
		// instancia o service
		this.service = new MotivoCancelamentoService();

		// Called last so the fields start out matching the initial status, with the combo's item
		// count already known.
		this.controlaCampos();
	}

	@Override
	protected void controlaCampos() {
		// Fields are editable only in statuses 2 and 3, and the code field is never editable,
		// since it is written by preencherCampos and not typed.
		boolean enabled = this.getStatus() == 3
				|| this.getStatus() == 2;
		this.textCodigo.setEnabled(false);
		this.textDescricao.setEnabled(enabled);
		this.checkExigeJustificativa.setEnabled(enabled);
		// An empty combo stays disabled even in an editable status, which happens when the emitter
		// is not NEOGRID or no items were loaded.
		this.comboCodigoMotivo.setEnabled(enabled && this.comboCodigoMotivo.getItemCount() > 0);
	}

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		MotivoCancelamentoBean bean = new MotivoCancelamentoBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		// The code is copied into the bean only in status 3; in other statuses the bean carries no
		// code of its own.
		if (this.getStatus() == 3) {
			bean.setCodigo(Integer.parseInt(this.textCodigo.getText()));
		}
		bean.setFilial(filial);
		bean.setDescricao(this.textDescricao.getText());
		bean.setExigeJustificativa(this.checkExigeJustificativa.isSelected());
		String codigoMotivo = null;
		if (this.sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID) {
			IntegracaoG2KA.MotivoCancelamento motivo = (IntegracaoG2KA.MotivoCancelamento) this.comboCodigoMotivo.getSelectedItem();
			if (motivo != null) {
				codigoMotivo = motivo.getCodigo();
			}
		}
		// A missing or empty combo code is stored as null, so a non-NEOGRID emitter or a cleared
		// selection never saves an empty string.
		if (!Funcoes.textoVazio(codigoMotivo)) {
			bean.setCodigoNfse(codigoMotivo);
		} else {
			bean.setCodigoNfse(null);
		}
		return bean;
	}

	@Override
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaMotivoCancelamento();
	}

	@Override
	protected void limparCampos() {
		this.textCodigo.setText("");
		this.textDescricao.setText("");
		this.checkExigeJustificativa.setSelected(false);
		// Index -1 clears the selection, so getSelectedItem returns null and the next bean gets a
		// null NFS-e code.
		this.comboCodigoMotivo.setSelectedIndex(-1);
	}

	@Override
	protected AbstractThreadBean pesquisar() {
		try {
			AbstractThreadVO vo = this.service.pesquisaVO(this.getTopLevelAncestor(), new MotivoCancelamentoVO(), "Pesquisando Motivos Cancelamentos", false);
			// A null result from the search ends with null and no message; only an exception shows
			// an error.
			if (vo == null) {
				return null;
			}
			return (MotivoCancelamentoBean)this.service.voToBean((MotivoCancelamentoVO) vo, MotivoCancelamentoBean.class);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "MotivoCancelamento:130");
			return null;
		}
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		MotivoCancelamentoBean motivoBean = (MotivoCancelamentoBean) bean;
		this.textCodigo.setText(Integer.toString(motivoBean.getCodigo()));
		this.textDescricao.setText(motivoBean.getDescricao());
		this.checkExigeJustificativa.setSelected(motivoBean.getExigeJustificativa());
		if (this.sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID) {
			// A stored code that IntegracaoG2KA.MotivoCancelamento.get cannot resolve clears the
			// selection rather than keeping the previous record's choice.
			if (((MotivoCancelamentoBean) bean).getCodigoNfse() != null) {
				IntegracaoG2KA.MotivoCancelamento aux = IntegracaoG2KA.MotivoCancelamento.get(
						((MotivoCancelamentoBean) bean).getCodigoNfse());
				if (aux != null) {
					this.comboCodigoMotivo.setSelectedItem(aux);
				} else {
					this.comboCodigoMotivo.setSelectedIndex(-1);
				}
			} else {
				this.comboCodigoMotivo.setSelectedIndex(-1);
			}
		}
		this.textCodigo.setEnabled(false);

	}

	@Override
	public boolean validaCampos() {
		// VERIFICAR SE DESCRIÇÃO ESTÁ VAZIA
		if(!Funcoes.textoVazio(this.textDescricao.getText())){
			return true;
		}
		// VERIFICAR SE CÓDIGO ESTÁ VAZIO
		if (this.getStatus() == 3 && Funcoes.textoVazio(this.textCodigo.getText())) {
			Funcoes.mensagem(this, "Campo código não preenchido",
					Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textCodigo);
			return false;
		}
		// VERIFICAR SE DESCRIÇÃO ESTÁ VAZIA
		if (Funcoes.textoVazio(this.textDescricao.getText())) {
			Funcoes.mensagem(this, "Campo descrição não preenchida",
					Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textDescricao);
			return false;
		}
		return false;
	}

    @Override
    public void defineAcessos() {
        this.setModuloAcesso(getModuloAcesso());
        // Insert, edit and delete codes share the access code's digits and differ only in the last
        // one; parsing drops the leading zero, so "0600300501" becomes 600300501.
        this.setModuloInsere(Long.parseLong("0600300501"));
        this.setModuloEdita(Long.parseLong("0600300502"));
        this.setModuloApaga(Long.parseLong("0600300503"));
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0600300500");
    }

	@Override
	public void editar() {
		super.editar();
		// Focus goes to the description after super.editar sets the status, because the code field
		// is always disabled.
		ScreenUtil.requisitarFoco(this.textDescricao);
	}

	@Override
	public void novo() {
		super.novo();
		ScreenUtil.requisitarFoco(this.textDescricao);
	}

	@Override
	public String getRetornoParaPesquisa() {
		return this.retornoParaPesquisa;
	}

	@Override
	public void salvar(boolean limparCampos) {
        if (this.validaCampos()) {
            AbstractThreadBean bean = this.getBeanPreenchido();
            if (bean == null) {
                return;
            }
            try {
                // Status 2 passes 0 and every other status passes 1, together with the default
                // branch and the copy setting from getCopiaFiliais.
                this.service.gravaAutoCopiaSemCommit(
                    bean, (this.getStatus() == 2 ? 0 : 1),
                    Variaveis.filialPadrao, this.getCopiaFiliais());
                // The code is read from the bean after the service call, so it is whatever the
                // service left there; if it is null, the exception sends the flow to the catch
                // block.
                this.retornoParaPesquisa = ((MotivoCancelamentoBean)bean).getCodigo().toString();
                // arquivaSQL runs only after the write and the code read both succeed; on any
                // exception anulaSQL is called instead.
                Conexao.arquivaSQL();
                if (limparCampos) {
                    this.limparCampos();
                    this.setStatus(1);
                    this.controlaCampos();
                }
            } catch (Exception e) {
                try {
                    // An SQLException from anulaSQL is swallowed so that the original error is the
                    // one shown.
                    Conexao.anulaSQL();
                } catch (SQLException s) {
                }
                ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
            }
        }
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		// Paired with getRetornoParaPesquisa: this names the field that the returned code belongs
		// to.
		return "mov_codigo";
	}

	@SuppressWarnings("unchecked")
	private void preencheCodigosMotivoCancelamento() {
		try {
			FilialBean filial = (FilialBean)new FilialService().get(Variaveis.filialPadrao);
			// A branch with no NFS-e layout pattern returns early and leaves the combo empty,
			// without a message.
			if (filial.getPadraoLayoutNFSe()==null) {
				return;
			}
			IntegracaoG2KA.MotivoCancelamento[] motivos = IntegracaoG2KA.MotivoCancelamento.getItens(
					Padrao.get(filial.getPadraoLayoutNFSe()));
			if (motivos != null && motivos.length > 0) {
				for (int i = 0; i < motivos.length; i++) {
					this.comboCodigoMotivo.addItem(motivos[i]);
				}
			}
		} catch (Exception e) {
			// Any failure, including a null branch from FilialService, is shown to the user and
			// leaves the combo as filled so far.
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da filial.\n"+
				e.getMessage(), e.getStackTrace());
		}
	}
}
