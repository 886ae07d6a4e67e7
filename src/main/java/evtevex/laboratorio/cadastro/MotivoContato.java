/*
 * Swing form for contact reasons on the FrmCadPadraoBean pattern: a read-only code, a fixed-width
 * description and an "Exige Observação" checkbox, persisted through MotivoDeContatoService.
 * controlaCampos enables fields from the inherited status, getBeanPreenchido and preencherCampos
 * convert between fields and a MotivoDeContatoBean, and pesquisar loads a bean chosen in a search
 * dialog. salvar validates the description, writes the bean with the branch copy setting and keeps
 * the saved code for the search return.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.MotivoDeContatoBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MotivoDeContatoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.MotivoDeContatoService;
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
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class MotivoContato extends FrmCadPadraoBean {

	private JLabel labelCodigo = new JLabel("Código:");
	private JLabel labelDescricao = new JLabel("Descrição:");
	private JCheckBox checkExigeObservacao = new JCheckBox("Exige Observação");


	private TTextField textCodigo = new TTextField(10, TTextField.TEXTO);
	private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);
	/**
	 * Holds the last saved code as text and stays empty until a save succeeds.
	 */
	private String retornoParaPesquisa = "";

	public MotivoContato() {
		this.setName("MotivoContato");
		this.setLabelDescricao("Cadastro de motivo de contato");
		this.setLabelFormulario("Cadastro de motivo de contato");
		this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_motivo_contato.jpg"));
		// Configuração dos campos
		Dimension d;

		// Preferred, minimum and maximum sizes are all equal, so the layout cannot resize the code
		// field.
		this.textCodigo.setSize(d = new Dimension(60, 20));
		this.textCodigo.setName("textCodigo");
		this.textCodigo.setPreferredSize(d);
		this.textCodigo.setMinimumSize(d);
		this.textCodigo.setMaximumSize(d);
		this.textCodigo.setUpperCase(true);

		// The description is pinned at 300 px; unlike its neighbour form, its cell has no fill, so
		// it does not grow with the window.
		this.textDescricao.setSize(d = new Dimension(300, 20));
		this.textDescricao.setName("textDescricao");
		this.textDescricao.setPreferredSize(d);
		this.textDescricao.setMinimumSize(d);
		this.textDescricao.setMaximumSize(d);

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
		this.painelCentral.add(this.textDescricao, c);
		c.gridy++;
		c.gridx = 1;
		this.painelCentral.add(this.checkExigeObservacao, c);
		this.checkExigeObservacao.setName("checkExigeObservacao");
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1d;
		c.weighty = 1d;
		c.fill = GridBagConstraints.BOTH;
		// The filler panel takes all spare space, which keeps the three rows at the top left.
		this.painelCentral.add(new JPanel(), c);

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());


		this.service = new MotivoDeContatoService();

		this.controlaCampos();

	}

	@Override
	protected void controlaCampos() {
		this.textCodigo.setEnabled(false);
		// Description and checkbox are editable only in statuses 2 and 3; the code field is filled
		// by preencherCampos and never typed.
		this.textDescricao.setEnabled(this.getStatus() == 3
				|| this.getStatus() == 2);
		this.checkExigeObservacao.setEnabled(this.getStatus() == 3
				|| this.getStatus() == 2);
	}

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		MotivoDeContatoBean bean = new MotivoDeContatoBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		// The code goes into the bean only in status 3.
		if (this.getStatus() == 3) {
			bean.setCodigo(Integer.parseInt(this.textCodigo.getText()));
		}
		bean.setFilial(filial);
		bean.setDescricao(this.textDescricao.getText());
		// The "Exige Observação" checkbox maps to the bean's exigirMotivo flag in both directions,
		// here and in preencherCampos.
		bean.setExigirMotivo(this.checkExigeObservacao.isSelected());
		return bean;
	}

	@Override
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaMotivoDeContato();
	}

	@Override
	protected void limparCampos() {
		this.textCodigo.setText("");
		this.textDescricao.setText("");
		this.checkExigeObservacao.setSelected(false);
	}

	@Override
	protected AbstractThreadBean pesquisar() {
		try {
			AbstractThreadVO vo = this.service.pesquisaVO(this.getTopLevelAncestor(), new MotivoDeContatoVO(), "Pesquisando Motivos de Contato", false);
			// A null from the search dialog returns null without a message.
			if (vo == null) {
				return null;
			}
			return (MotivoDeContatoBean)this.service.voToBean((MotivoDeContatoVO) vo, MotivoDeContatoBean.class);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		MotivoDeContatoBean motivoBean = (MotivoDeContatoBean) bean;
		this.textCodigo.setText(Integer.toString(motivoBean.getCodigo()));
		this.textDescricao.setText(motivoBean.getDescricao());
		// Sets the checkbox from getExigirMotivo, the counterpart of setExigirMotivo in
		// getBeanPreenchido.
		this.checkExigeObservacao.setSelected(motivoBean.getExigirMotivo());
		this.textCodigo.setEnabled(false);
	}

	@Override
	public boolean validaCampos() {
		// VERIFICAR SE DESCRIÇÃO ESTÁ VAZIA
		if(!Funcoes.textoVazio(this.textDescricao.getText())){
			return true;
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
        // one, 1 to 3 against 0.
        this.setModuloInsere(Long.parseLong("0105600101"));
        this.setModuloEdita(Long.parseLong("0105600102"));
        this.setModuloApaga(Long.parseLong("0105600103"));
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0105600100");
    }

	@Override
	public void editar() {
		super.editar();
		ScreenUtil.requisitarFoco(this.textDescricao);
	}

	@Override
	public void novo() {
		super.novo();
		// Focus goes to the description because the code field is never enabled.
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
                this.service.gravaAutoCopiaSemCommit(
                    bean, (this.getStatus() == 2 ? 0 : 1),
                    Variaveis.filialPadrao, this.getCopiaFiliais());
                this.retornoParaPesquisa = ((MotivoDeContatoBean)bean).getCodigo().toString();
                // Runs only after the write and the code read succeed; the catch block calls
                // anulaSQL instead.
                Conexao.arquivaSQL();
                if (limparCampos) {
                    this.limparCampos();
                    this.setStatus(1);
                    this.controlaCampos();
                }
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException s) {
                }
                // The fields and status are left as they were.
                ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "MotivoDeContato:86");
            }
        }
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		// Returned alongside getRetornoParaPesquisa, naming the field that the saved code belongs
		// to.
		return "mct_codigo";
	}

}
