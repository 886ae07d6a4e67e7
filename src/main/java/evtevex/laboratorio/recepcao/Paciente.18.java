package evtevex.laboratorio.recepcao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.integradores.pacientes.DadosPaciente;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.LabelFotoCaptura;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * <p> Title: Cadastro de Pacientes </p>
 *
 */
public class Paciente
    extends FrmCadPadrao
    implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {
  private ImageIcon fotoPaciente;
  private JPopupMenu menuContato = new JPopupMenu();
  private JMenuItem menuContatoFiscal = ComponenteFactory.novoJMenuItem(menuContato, "Fiscal", this);
  private JMenuItem menuContatoResponsavel = ComponenteFactory.novoJMenuItem(menuContato,
      "Responsável", this);
  LabelFotoCaptura labelFoto = new LabelFotoCaptura(this);
  DataHoraPaciente labelDataHora = new DataHoraPaciente();
  TTextField txtNome = new TTextField(80);
  JComboBox comboSexo = new JComboBox<>();

  TTextField txtDataNasc = new TTextField(10, 4);

  TTextField txtIdade = new TTextField(3, 1);
  JComboBox comboIdade = new JComboBox<>(new String[] {"Ano(s)", "Mes(es)", "Dia(s)"});
  JTextArea txtObservacao = new JTextArea(new TTextAreaDocument(500));
  TTextField txtEmail = new TTextField(150, 17);
  TTextFieldCPF txtCPF = new TTextFieldCPF(14);
  TTextField txtRG = new TTextField(18, 5);
  TTextField txtPai = new TTextField(80);
  TTextField txtMae = new TTextField(80);
  TTextField txtEndereco = new TTextField(80);
  TTextField txtNumero = new TTextField(15);
  TTextField txtComplemento = new TTextField(50);
  TTextField txtCEP = new TTextField(9, 9);

  TTextField txtDescBairro = new TTextField();
  TTextField txtDescCidade = new TTextField();
  TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
  TTextFieldTelefone txtFax = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
  TTextFieldTelefone txtCelular = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
  TTextField txtContato = new TTextField(50);
  TTextFieldTelefone txtFoneContato = new TTextFieldTelefone(20,
      ParametrosGerais.getMascaraFone());

  TTextField textDataValidade = new TTextField(10, 4);
  JButton buttonBuscaValidade = ComponenteFactory.novoJButton(this, true);
  JButton buttonFilial = ComponenteFactory.novoJButton(this, true);
  EntidadeBean dadosEntidade = null;

  TTextField textCodigoContato = new TTextField(5, 1);
  JButton buttonBuscaContato = ComponenteFactory.novoJButton(this, true);
  JLabel labelDescricaoContato = new JLabel();
  DestinosProibidos destinosProibidos = new DestinosProibidos();
  JTable tableContatos = new JTable(modeloContatos);
  ArrayList<ContatoAlimento> contatos = new ArrayList<ContatoAlimento>();

  TTextField textCodigoColetador = new TTextField(5, 1);
  JButton buttonBuscaColetador = ComponenteFactory.novoJButton(this, true);
  JLabel labelDescricaoColetador = new JLabel();
  TTextField textcomissaoColetador = new TTextField(10, 2, 2);
  JButton buttonOKColetador = ComponenteFactory.novoJButton("OK", this);

  ModeloGridTable modeloColetador = new ModeloGridTable(new String [] {
      "Código", "Nome", "% Comissão"});
  JButton buttonBuscaCelula = ComponenteFactory.novoJButton(this, true);

  private int linhaAlteradaColetador = -1;
  private String retornoParaPesquisa = "";
  private String codigoApoiado = null;
  private String tipoPaciente = "C"; //completo

  EntidadeService entidadeService = new EntidadeService();

  /**
   * The same ImageIcon instance is reused after the first call, so the icon is set to null first;
   * JLabel only revalidates and repaints when the new icon differs from the old one, and without
   * the null step the new image would not show.
   */
  private void colocaFoto(String foto) {
    if (fotoPaciente == null) {
      fotoPaciente = new ImageIcon();
    }
    fotoPaciente.setImage(Toolkit.getDefaultToolkit().getImage(foto));
    labelFoto.setIcon(null);
    labelFoto.setIcon(fotoPaciente);
    labelFoto.setBorder(null);
    labelFoto.setText("");
  }

  /**
   * A null image shows the click-to-add text with a titled border instead of a picture.
   */
  private void colocaFoto(ImageIcon img) {
    fotoPaciente = img;
    if (fotoPaciente == null) {
      labelFoto.setText("<html><div align=center>Clique para <br>adicionar <br>imagem</div></html>");
      labelFoto.setBorder(new TitledBorder(""));
    } else {
      labelFoto.setIcon(null);
      labelFoto.setIcon(fotoPaciente);
      labelFoto.setBorder(null);
      labelFoto.setText("");
    }
  }

  public String getRetornoParaPesquisa() {
    return retornoParaPesquisa;
  }

  /**
   * Switches the date/time label between display modes 2 and 1; nothing changes while the status
   * is 1.
   */
  private void mudaDataHora() {
    if (getStatus() != 1) {
      labelDataHora.mostrar(labelDataHora.mostrando() == 2 ? 1 : 2);
    }
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == buttonBuscaCelula) {
      buscaCelula();
    } else if (e.getSource() == buttonFilial) {
      pesquisaFilial();
    } else if (e.getSource() == buttonBuscaColetador) {
      pesquisaColetadorContato(textCodigoColetador, labelDescricaoColetador, "C");
    } else if (e.getSource() == buttonBuscaContato) {
      // Opens the Fiscal/Responsável menu just below the button; the chosen item then starts the
      // search.
      menuContato.show(buttonBuscaContato, 0, buttonBuscaContato.getHeight());
    } else if (e.getSource() == buttonOKColetador) {
      adicionarColetador();
    } else if (e.getSource() == menuContatoFiscal || e.getSource() == menuContatoResponsavel) {
      // Responsável searches type "P" and Fiscal searches type "I".
      pesquisaColetadorContato(textCodigoContato, labelDescricaoContato,
          e.getSource() == menuContatoResponsavel ? "P" : "I");
    } else if (e.getSource() == buttonBuscaValidade) {
      Funcoes.mostraData(textDataValidade, buttonBuscaValidade,
                         (JPanel) buttonBuscaValidade.getParent(), true);
    }
  }

  /**
   * A row is added only if the code is filled, the entity was found and the code is not already in
   * column 0. While a row is being edited (linhaAlteradaColetador above -1), only that row's
   * commission is replaced. The input fields are cleared even when nothing was added.
   */
  private void adicionarColetador() {
    if (!Funcoes.textoVazio(textCodigoColetador.getText()) &&
        !labelDescricaoColetador.getText().equals("Não cadastrado") &&
        (modeloColetador.localizar(0, textCodigoColetador.getText()) < 0 ||
         linhaAlteradaColetador > -1)) {
      // A non-numeric commission is stored as "0,00".
      String comissao = "0,00";
      if (Funcoes.isNumeric(textcomissaoColetador.getText())) {
        comissao = Funcoes.formataDecimal(textcomissaoColetador.getMaskDecimal(),
                                          Double.parseDouble(textcomissaoColetador.getText()));
      }
      if (linhaAlteradaColetador > -1) {
        modeloColetador.setValueAt(comissao, linhaAlteradaColetador, 2);
        // Ends edit mode so that the next OK adds a new row.
        linhaAlteradaColetador = -1;
      } else {
        modeloColetador.addLine(new String [] {textCodigoColetador.getText(),
                                labelDescricaoColetador.getText(), comissao});
      }
    }
    textCodigoColetador.clear();
    labelDescricaoColetador.setText("");
    textcomissaoColetador.clear();
    ScreenUtil.requisitarFoco(textCodigoColetador);
  }

  private void pesquisaColetadorContato(TTextField campoCodigo, JLabel campoDescricao,
                                        String tipoEntidade) {
    // The third argument is 3 for "C", 6 for "P" and 5 for any other type.
    EntidadeVO entidade = (EntidadeVO) entidadeService.pesquisaVO(getTopLevelAncestor(),
        new EntidadeVO(),
        "Pesquisando " + Tipos.tipoEntidade(tipoEntidade),
        tipoEntidade.equals("C") ?
        3 :
        tipoEntidade.equals("P") ?
        6 :
        5, true,
        new String [] {tipoEntidade});
    // A cancelled search (null) leaves both fields as they were.
    if (entidade != null) {
      // A result of another type is marked "Não cadastrado", and adicionarColetador then refuses
      // it.
      if (!entidade.getTipo().equalsIgnoreCase(tipoEntidade)) {
        campoDescricao.setText("Não cadastrado");
      } else {
        campoCodigo.setText(Integer.toString(entidade.getCodigo().intValue()));
        campoDescricao.setText(entidade.getFantasia());
      }
    }
    ScreenUtil.requisitarFoco(campoCodigo);
  }

  private void buscaColetadorContato(TTextField campoCodigo, JLabel campoDescricao, String tipo,
                                     String codigo) {
    // An empty code clears both the code and the description.
    if (Funcoes.textoVazio(codigo)) {
      campoCodigo.clear();
      campoDescricao.setText("");
    } else {
      String [] tipoPedido = {"C"};
      // Type "O" accepts an entity of type "P" or "I". Any other type accepts only "C".
      if (tipo.equals("O")) {
        tipoPedido = new String [] {"P", "I"};
      }
        EntidadeVO entidade;
        try {
         entidade = (EntidadeVO) entidadeService.getVO(Variaveis.filialPadrao,
              codigo);
          
        
        if (entidade != null && ArraysUtil.indice(tipoPedido, entidade.getTipo()) > -1) {
          campoCodigo.setText(String.valueOf(entidade.getCodigo()));
          campoDescricao.setText(entidade.getFantasia());
          // dadosEntidade is set only on a match; a failed lookup keeps the previous value.
          dadosEntidade = (EntidadeBean) entidadeService.voToBean(entidade,
              evtevex.model.bean.cadastro.EntidadeBean.class);

        } else {
          campoDescricao.setText("Não cadastrado");
        }

      } catch (Exception e) {
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Paciente: 3930");
        return;
      }
    }
  }

  /**
   * Sends data only when the "ipIntegradorPaciente" parameter holds a valid IP, port 4447 answers,
   * and the client connects. Otherwise the call does nothing.
   */
  private void enviarPacienteIntegracao(String codigo, String operacao) {
    String ip = ParametrosLocais.getParametro("ipIntegradorPaciente");
    if (Funcoes.verificaIP(ip) && Funcoes.testaConexaoWeb(ip, 4447)) {
      DadosPaciente d = new DadosPaciente(codigo, txtNome.getText(),
                                          comboSexo.getSelectedItem().toString().substring(0, 1),
                                          operacao);
      if (Funcoes.verificaData(txtDataNasc.getText())) {
        d.setDataNascimento(Funcoes.stringToDate(txtDataNasc.getText()));
      }
      // The registration timestamp is set only for operation "I".
      if (operacao.equals("I")) {
        d.setDataHoraCadastro(new Date());
      }
      d.setRg(txtRG.getText());
      d.setCpf(txtCPF.getText());
      d.setCidade(txtDescCidade.getText());
      // The number is appended after a comma, so "Rua A " and "12" become "Rua A, 12".
      d.setEndereco(Funcoes.textoVazio(txtNumero.getText()) ? txtEndereco.getText() :
                    txtEndereco.getText().trim() + ", " + txtNumero.getText());
      d.setComplemento(txtComplemento.getText());
      d.setBairro(txtDescBairro.getText());
      d.setCEP(txtCEP.getText());
      d.setEmail(txtEmail.getText());
      if (Funcoes.isNumeric(txtIdade.getText())) {
        d.setIdade(Integer.parseInt(txtIdade.getText()));
        // The unit is the first letter of the combo item: "A", "M" or "D".
        d.setAnoMes(comboIdade.getSelectedItem().toString().substring(0, 1));
      }
      d.setMae(txtMae.getText());
      d.setPai(txtPai.getText());
      d.setFone(txtFone.getText());
      d.setFax(txtFax.getText());
      d.setCelular(txtCelular.getText());
      d.setFoneContato(txtFoneContato.getText());
      d.setContato(txtContato.getText());
      d.setObservacao(txtObservacao.getText());
      if (codigoApoiado != null) {
        d.setCodigoApoiado(String.valueOf(codigoApoiado));
      }
      evtevex.integradores.pacientes.Cliente cliente = new evtevex.integradores.pacientes.Cliente();
      if (cliente.conectar(ip)) {
        cliente.enviarPaciente(d);
      }
    }
  }

  /**
   * Replaces the forbidden destinations of the selected contact. The selected table row is used
   * directly as the index into contatos, so both must stay in the same order.
   */
  public void destinoAlterado() {
    if (tableContatos.getSelectedRow() > -1) {
      ContatoAlimento c = contatos.get(tableContatos.getSelectedRow());
      c.limparDestinos();
      for (String s : destinosProibidos.getDestinos()) {
        c.adicionarDestinoProibido(s);
      }
    }
  }

  public java.lang.String getCampoRetornoParaPesquisa() {
    return "pac_codigo";
  }

  public java.lang.String getCampoBanco() {
    return "pac_nome";
  }

  public void setValorComponenteTela(java.lang.String valor) {
    if (txtNome != null) {
      txtNome.setText(valor);
    }

  }

  public boolean isUtilizarPesquisa() {
    // The search is used only when the parameter equals 1. A missing parameter means false, and a
    // non-integer value makes parseInt throw.
    String aux = ParametrosLocais.getParametro("copiarDadosPesquisaNomePaciente");
    return aux == null? false: Integer.parseInt(aux) == 1;
  }

  /**
   * Only the upper bound is checked; calculaIdade already rejects future birth dates.
   */
  private boolean isIdadeValida(int idade) {
    if (idade > 150) {
      return false;
    }
    return true;
  }

  /**
   * A missing, invalid or future birth date resets the age to 0 years. Otherwise the age is shown
   * in the largest unit above zero: years, then months, then days.
   */
  private void calculaIdade(FocusEvent e) {
    if (!Funcoes.textoVazio(txtDataNasc.getText()) &&
        Funcoes.verificaData(txtDataNasc.getText()) &&
        Funcoes.stringToDate(txtDataNasc.getText()).compareTo(new Date()) <= 0) {
      int difano = Funcoes.yearsBetween(Funcoes.stringToDate(txtDataNasc.getText()));
      int difmes = Funcoes.monthBetween(Funcoes.stringToDate(txtDataNasc.getText()));
      int difdia = Funcoes.daysBetween(Funcoes.stringToDate(txtDataNasc.getText()));
      // The over-150 message appears only for patient type "C" and on a permanent focus loss. With
      // a null event (a direct call), the age is filled in without the check.
      if (tipoPaciente.equalsIgnoreCase("C") && e!= null && !e.isTemporary() && !isIdadeValida(difano)) {
        Funcoes.mensagem(this, "A idade informada é inválida.", 2);
        txtDataNasc.selectAll();
        ScreenUtil.requisitarFoco(txtDataNasc);
        // Returns before habilitaIdade, leaving the previous age untouched while focus goes back
        // to the date.
        return;
      } else {
        if (difano > 0) {
          txtIdade.setText(String.valueOf(difano));
          comboIdade.setSelectedIndex(0);
        } else if (difmes > 0) {
          txtIdade.setText(String.valueOf(difmes));
          comboIdade.setSelectedIndex(1);
        } else {
          txtIdade.setText(String.valueOf(difdia));
          comboIdade.setSelectedIndex(2);
        }
      }
    } else {
      txtIdade.setText("0");
      comboIdade.setSelectedIndex(0);
    }
    // Runs on every path except the invalid-age return.
    habilitaIdade();
  }

  public int getCodNacionalidade() {
    return codigoNacionalidade;
  }

  public void setCodNacionalidade(int codNacionalidade) {
    this.codigoNacionalidade = codNacionalidade;
  }

  public int getCodEtnia() {
    return codigoEtnia;
  }

  public void setCodEtnia(int codEtnia) {
    this.codigoEtnia = codEtnia;
  }

  public boolean isAtualizado() {
    return atualizado;
  }

  private int codigoNacionalidade = 0;
  private int codigoEtnia = 0;
  private boolean atualizado = false;
  private boolean trocarPaciente = true;
  public boolean getTrocarPaciente() {
    return trocarPaciente;
  }

}
