package evtevex.laboratorio.recepcao;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.exame.ExameMatColetaService;
import evtevex.service.cadastro.financeiro.FormaPagamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class Orcamento extends FrmPadrao implements ActionListener {

    /**
     * Evaluated once per form instance. Changing the branch type afterwards does not change this
     * prefix. The trailing space lets it be placed directly before a word.
     */
    private final String TRATAMENTO_PESSOA = (Variaveis.tipoFilialPadrao.equals("V")) ? "Proprietário " : (Variaveis.tipoFilialPadrao.equals("A")) ? "Cliente " : "Paciente ";

    private TTextField textCodigoExame = new TTextField(5);
    private JLabel labelDescricaoExame = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private JComboBox comboMaterial = new JComboBox();
    private JComboBox comboMetodologia = new JComboBox();
    /**
     * The column set is fixed at construction from the methodology-pricing flag.
     * configuraColunasModeloInicial may replace it with a different count.
     */
    private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia() ? new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material", "Metodologia"}) : new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material"});
    private JTable tabela = new JTable(modelo);

    private TTextField textCodigoPaciente = new TTextField(10, 1);

    private JLabel labelNomePaciente = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private TTextField textSolicitante = new TTextField(100);
    private TTextField textProprietario = new TTextField(100);
    private TTextFieldTelefone textFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField textEmail = new TTextField(100);
    private TTextField textContato = new TTextField(80);
    private JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
    private TTextField textCodigoMedico = new TTextField(10, 1);
    private JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);
    private JLabel labelDescricaoMedico = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private TTextFieldTelefone textFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField textValidade = new TTextField(20, 4);
    private JButton buttonBuscaValidade = ComponenteFactory.novoJButton(this, true);
    private TTextField textFormaPagamento = new TTextField(5, 1);
    private JLabel labelDescFormaPagamento = new JLabel("");

    /**
     * For branch type "A" both branches add Qtde and Met., whatever the pricing flag. Each name
     * array must have the same length as its width array. Column 2 (Exame) is always given width
     * 0.
     */
    private void configuraColunasModeloInicial() {
        if (ParametrosGerais.getPrecoMetodologia()) {
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                modelo.setColumnName(new String[]{"#", "Código", "Exame", "Mat.", "Qtde", "Met."});
                modelo.setColumnSize(new int[]{35, 55, 0, 50, 55, 50}, tabela);
            } else {
                modelo.setColumnName(new String[]{"#", "Código", "Exame", "Mat.", "Met."});
                modelo.setColumnSize(new int[]{35, 55, 0, 50, 50}, tabela);
            }
        } else {
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                modelo.setColumnName(new String[]{"#", "Código", "Exame", "Mat.", "Qtde", "Met."});
                modelo.setColumnSize(new int[]{35, 55, 0, 50, 55, 50}, tabela);
            } else {
                modelo.setColumnName(new String[]{"#", "Código", "Exame", "Mat."});
                modelo.setColumnSize(new int[]{35, 55, 0, 50}, tabela);
            }
        }
        // Forces the table to lay out and draw the new header and widths.
        tabela.revalidate();
        tabela.repaint();
    }

    @Override
    public void pressioneiF2() {
        if (textValidade.hasFocus()) {
            Funcoes.mostraData(textValidade, buttonBuscaValidade, (JPanel) textValidade.getParent(), true);
        } else if (textCodigoPaciente.hasFocus()) {
            pesquisaPaciente();
        } else if (textCodigoExame.hasFocus()) {
            pesquisaExame();
        } else if (textFormaPagamento.hasFocus()) {
            pesquisaFormaPagamento();
        } else if (textCodigoMedico.hasFocus()) {
            pesquisaMedico();
        }
    }

    private void pesquisaFormaPagamento() {
        try {
            // Cleared before the dialog opens. Cancelling therefore leaves an empty code with "Não
            // cadastrado" shown.
            textFormaPagamento.setText("");
            labelDescFormaPagamento.setText("");
            FormaPagamentoService serviceFormaPagamento = new FormaPagamentoService();
            FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.pesquisaVO(this.getTopLevelAncestor(), new FormaPagamentoVO(), "Pesquisando formas de pagamento", true);

            if (forma != null) {
                textFormaPagamento.setText(String.valueOf(forma.getCodigo()));
                labelDescFormaPagamento.setText(forma.getDescricao());
            } else {
                labelDescFormaPagamento.setText("Não cadastrado");
            }
            // Focus returns to the code field whether or not a form was chosen.
            ScreenUtil.requisitarFoco(textFormaPagamento);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento:3643");
        }
    }

    /**
     * Null or blank input clears both code and label. An unknown code keeps the typed text and
     * shows "Não cadastrado". On error both are left as they were.
     */
    private void buscaFormaPagamento(String codigo) {
        if (codigo == null || Funcoes.textoVazio(codigo)) {
            textFormaPagamento.clear();
            labelDescFormaPagamento.setText("");
        } else {
            try {
                FormaPagamentoService serviceFormaPagamento = new FormaPagamentoService();
                FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.getVO(Variaveis.filialPadrao, codigo);

                if (forma != null) {
                    textFormaPagamento.setText(String.valueOf(forma.getCodigo()));
                    labelDescFormaPagamento.setText(forma.getDescricao());
                } else {
                    labelDescFormaPagamento.setText("Não cadastrado");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento:3666");
            }
        }
    }

    /**
     * Returns true only when a patient was chosen and both fields were set. A missing key throws
     * NullPointerException, which is reported and yields false.
     */
    private boolean pesquisaPaciente() {
        PacienteService pacienteService = new PacienteService();
        String nome = (Variaveis.tipoFilialPadrao.equals("V")) ? "animais" : TRATAMENTO_PESSOA.toLowerCase();
        Hashtable paciente = Pesquisas.paciente(this.getTopLevelAncestor(), Variaveis.filialPadrao, true, true, false, false);
        if (paciente != null) {
            try {
                textCodigoPaciente.setText(paciente.get("pac_codigo").toString());
                labelNomePaciente.setText(paciente.get("pac_nome").toString());
                textCodigoPaciente.grabFocus();
                return true;
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 523");
            }
        }
        return false;
    }

    /**
     * True when the register screen returns a non-empty code. That code is then looked up to fill
     * the contact fields.
     */
    private boolean cadastrarPaciente() {
        // Cadastrar novo paciente, e já buscar o paciente.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(Laboratorio.getInstancia(), null, null);
        String retorno = tela.abrirTelaCadastroSemPesquisa(Paciente.getModuloAcesso(), "Cadastro de Pacientes");
        if (!Funcoes.textoVazio(retorno)) {
            textCodigoPaciente.setText(retorno);
            buscaPaciente();
            return true;
        }
        return false;
    }

    private void pesquisaExame() {
        ExameMatColetaService serviceExame = new ExameMatColetaService();
        try {
            ExameMatColetaVO exame = (ExameMatColetaVO) serviceExame.pesquisaVOAMBExame(this.getTopLevelAncestor(), new ExameVO(), "Pesquisando Exames", false, true);
            if (exame != null) {
                textCodigoExame.setText(exame.getExame().getCodigo());
                comboMaterial.grabFocus();
                // Passing false skips the default-material selection, since the search result
                // decides the material.
                buscaExame(false);
                // Runs after pending events, so the material picked in the search is selected once
                // buscaExame has filled the combo. It overrides any default.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        posicionaComboMaterial(exame.getMaterial());
                    }
                });
            } else {
                textCodigoExame.grabFocus();
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 661");
        }
    }

    /**
     * Focus moves to the state combo even when the search is cancelled.
     */
    private void pesquisaMedico() {
        Hashtable resultado = Pesquisas.medico(this.getTopLevelAncestor(), true);
        if (!Funcoes.objectIsNull(resultado)) {
            comboConselho.setSelectedItem(resultado.get("med_conselho"));
            textCodigoMedico.setText(resultado.get("med_crm").toString());
            comboMedico.setSelectedItem(resultado.get("med_uf"));
            labelDescricaoMedico.setText(resultado.get("med_nome").toString());
        }
        ScreenUtil.requisitarFoco(comboMedico);
    }

    private void buscaPaciente() {
        if (!Funcoes.textoVazio(textCodigoPaciente.getText())) {
            PacienteService pacienteService = new PacienteService();
            try {
                PacienteBean paciente = (PacienteBean) pacienteService.get(Variaveis.filialPadrao, textCodigoPaciente.getText());
                if (paciente != null) {
                    labelNomePaciente.setText(paciente.getNome());
                    textSolicitante.setText(paciente.getNome());
                    textProprietario.setText(paciente.getProprietario());
                    // Falls back to the cell phone when the phone is null or holds no digit.
                    textFone.setText((Funcoes.objectIsNull(paciente.getFone()) || !Funcoes.temNumero(paciente.getFone())) ? paciente.getCelular() : paciente.getFone());
                    textFoneContato.setText(paciente.getFoneContato());
                    textEmail.setText(paciente.getEmail());
                    textContato.setText(paciente.getNomeContato());
                } else {
                    labelNomePaciente.setText("Não cadastrado");
                    textSolicitante.clear();
                    textProprietario.clear();
                    textFone.clear();
                    textFoneContato.clear();
                    textEmail.clear();
                    textContato.clear();
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 576");
            }
        } else {
            // A blank code clears only the name. The contact fields keep their previous values.
            labelNomePaciente.setText("");
        }
    }

    /**
     * Loads the exam by code for the current branch and refills the material combo. The branch
     * code is concatenated into the SQL and only the exam code is bound. Only the first matching
     * row is read. The combo is emptied before the lookup, so an unknown code leaves it empty.
     */
    private void buscaExame(boolean selecionarMaterial) {
        if (!Funcoes.textoVazio(textCodigoExame.getText())) {
            Statement st = Conexao.getStatement();
            PreparedStatement ps = null;
            try {
                ps = st.getConnection().prepareStatement("select exa_descricao, exa_codigo, fil_codigo from  exames where fil_codigo = " + Variaveis.filialPadrao + " and exa_codigo = ?");
                ps.setString(1, textCodigoExame.getText());
                ResultSet rs = ps.executeQuery();
                Registro vo = null;

                if (rs.next()) {
                    vo = new Registro(rs);
                }

                comboMaterial.removeAllItems();

                if (vo == null) {
                    labelDescricaoExame.setText("Não cadastrado");
                } else {
                    labelDescricaoExame.setText(vo.getString("exa_descricao"));

                    StringBuilder tmp = new StringBuilder("select a.mco_codigo, a.mco_descricao, b.emc_default, ");
                    tmp.append(" a.mco_abreviatura ");
                    tmp.append(" from examematcoleta b ");
                    // The left join keeps link rows with no matching material. Their description
                    // and abbreviation come back null and getInt gives 0 for the code.
                    tmp.append(" left join materialcoleta a on a.fil_codigo = b.fil_codigo and b.mco_codigo = a.mco_codigo ");
                    // Rows flagged emc_proibido are excluded. An exam whose materials are all
                    // prohibited, or that has none, ends with an empty combo and the warning
                    // below.
                    tmp.append(" where b.fil_codigo =" + Variaveis.filialPadrao + " and b.exa_codigo = ? and b.emc_proibido = false");

                    // The first statement must be closed here because ps is reassigned. The
                    // finally block only sees the second one.
                    Conexao.fecharStatement(ps);
                    ps = st.getConnection().prepareStatement(tmp.toString());
                    ps.setString(1, vo.getString("exa_codigo"));
                    rs = ps.executeQuery();

                    ArrayList<MaterialColetaVO> materiais = new ArrayList<MaterialColetaVO>();
                    MaterialColetaVO materialPadrao = null;
                    FilialVO f = new FilialVO();
                    // A non-numeric branch code throws NumberFormatException, which the catch
                    // below reports.
                    f.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                    while (rs.next()) {
                        MaterialColetaVO v = new MaterialColetaVO();
                        v.setFilial(f);
                        v.setCodigo(rs.getInt("mco_codigo"));
                        v.setDescricao(rs.getString("mco_descricao"));
                        v.setAbreviatura(rs.getString("mco_abreviatura"));
                        materiais.add(v);
                        // If several rows are flagged default, the last one read wins.
                        if (rs.getBoolean("emc_default")) {
                            materialPadrao = v;
                        }
                    }

                    for (MaterialColetaVO m : materiais) {
                        comboMaterial.addItem(m);
                    }

                    if (selecionarMaterial && materialPadrao != null) {
                        posicionaComboMaterial(materialPadrao);
                    }

                    // Reached also when the exam has no material rows at all, not only when all
                    // are prohibited.
                    if (!contemComponentesCombo()) {
                        Funcoes.mensagem(this, "O exame está proibido.", JOptionPane.WARNING_MESSAGE);
                        textCodigoExame.selectAll();
                        ScreenUtil.requisitarFoco(textCodigoExame);
                    }

                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 695");
            } finally {
                if (ps != null) {
                    Conexao.fecharStatement(ps);
                }
                Conexao.fecharStatement(st);
            }
        } else {
            labelDescricaoExame.setText("");
        }
    }

    /**
     * True once at least one material is loaded.
     */
    public boolean contemComponentesCombo() {
        return comboMaterial.getItemCount() > 0;
    }

    /**
     * Unlike buscaExame, this does not empty the combo first, so calling it twice appends
     * duplicates. It uses an inner join, so links without a material row are dropped. It does not
     * filter prohibited materials. A null code is bound as the text "null". Each item's branch
     * comes from the row, not from Variaveis.
     */
    public void carregaMaterialColeta(String codigo, boolean selecionarMaterial) {
        ArrayList<MaterialColetaVO> materiais = new ArrayList<MaterialColetaVO>();
        StringBuilder buf = new StringBuilder();
        buf.append("select a.fil_codigo,");
        buf.append("       a.mco_codigo, ");
        buf.append("       a.emc_default, ");
        buf.append(" \t\t\t m.mco_descricao, ");
        buf.append("\t\t\t m.mco_abreviatura ");
        buf.append(" from examematcoleta a ");
        buf.append(" join materialcoleta m on a.fil_codigo = m.fil_codigo and a.mco_codigo = m.mco_codigo ");
        buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("  and a.exa_codigo = ? ");

        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        MaterialColetaVO materialPadrao = null;
        try {
            ps = st.getConnection().prepareStatement(buf.toString());
            ps.setString(1, String.valueOf(codigo));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                MaterialColetaVO vo = new MaterialColetaVO();
                vo.setCodigo(rs.getInt("mco_codigo"));
                vo.setAbreviatura(rs.getString("mco_abreviatura"));
                vo.setDescricao(rs.getString("mco_descricao"));
                FilialVO filial = new FilialVO();
                filial.setCodigo(rs.getInt("fil_codigo"));
                vo.setFilial(filial);
                if (rs.getBoolean("emc_default")) {
                    materialPadrao = vo;
                }
                materiais.add(vo);
            }
            rs.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do material.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            if (ps != null) {
                Conexao.fecharStatement(ps);
            }
            Conexao.fecharStatement(st);
        }

        // The combo is filled after the statement is closed. After a failure it gets whatever rows
        // were read before the error.
        for (MaterialColetaVO m : materiais) {
            comboMaterial.addItem(m);
        }

        if (selecionarMaterial && materialPadrao != null) {
            posicionaComboMaterial(materialPadrao);
        }
    }

    /**
     * With a null exam or material it returns without emptying the combo, leaving the previous
     * methodologies listed.
     */
    public void buscaMetodologias(String exame, MaterialColetaVO material) {
        if (exame == null || material == null) {
            return;
        }

        comboMetodologia.removeAllItems();

        HashMap<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("fil_codigo", Variaveis.filialPadrao);
        chaves.put("exa_codigo", exame);
        chaves.put("mco_codigo", material.getCodigo());

        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        try {
            StringBuilder b = new StringBuilder("select a.met_codigo, b.met_descricao from examelayoutmetodo a ");
            b.append(" left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
            b.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
            b.append("    and a.exa_codigo = ? ");
            b.append("    and a.mco_codigo = ").append(material.getCodigo());
            ps = st.getConnection().prepareStatement(b.toString());
            ps.setString(1, exame);
            ResultSet rs = ps.executeQuery();

            ArrayList<MetodologiaVO> listaAux = new ArrayList<MetodologiaVO>();

            while (rs.next()) {
                MetodologiaVO v = new MetodologiaVO();
                FilialVO f = new FilialVO();
                f.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                v.setFilial(f);
                v.setCodigo(rs.getInt("met_codigo"));
                v.setDescricao(rs.getString("met_descricao"));
                listaAux.add(v);
            }

            // Ordered by MetodologiaVO's natural ordering, which requires it to be Comparable.
            Collections.sort(listaAux);

            for (MetodologiaVO aux : listaAux) {
                comboMetodologia.addItem(aux);
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar as metodologias.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            if (ps != null) {
                Conexao.fecharStatement(ps);
            }
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Does not empty the combo, so items append to what is there. material must not be null:
     * getCodigo is called before the try, so a null escapes uncaught. The join on m.met_codigo
     * drops material links that have no methodology row.
     */
    public void carregaMetodologias(String exame, MaterialColetaVO material) {
        ArrayList<MetodologiaVO> metodologias = new ArrayList<MetodologiaVO>();
        StringBuilder buf = new StringBuilder();
        buf.append("select a.fil_codigo,");
        buf.append("       a.mco_codigo, ");
        buf.append("       a.met_codigo as padrao, ");
        buf.append("       met.met_codigo, ");
        buf.append("       met.met_descricao ");
        buf.append(" from examematcoleta a ");
        buf.append(" left join examelayoutmetodo m on a.fil_codigo = m.fil_codigo and a.exa_codigo = m.exa_codigo and a.mco_codigo = m.mco_codigo ");
        buf.append(" join metodologia met on a.fil_codigo = met.fil_codigo and m.met_codigo = met.met_codigo ");
        buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("  and a.exa_codigo = ? ");
        buf.append("  and a.mco_codigo = ").append(material.getCodigo());

        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        MetodologiaVO metodologiaPadrao = null;
        try {
            ps = st.getConnection().prepareStatement(buf.toString());
            ps.setString(1, String.valueOf(exame));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                MetodologiaVO vo = new MetodologiaVO();
                vo.setCodigo(rs.getInt("met_codigo"));
                vo.setDescricao(rs.getString("met_descricao"));

                metodologias.add(vo);
            }
            rs.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do material.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            if (ps != null) {
                Conexao.fecharStatement(ps);
            }
            Conexao.fecharStatement(st);
        }

        for (MetodologiaVO aux : metodologias) {
            comboMetodologia.addItem(aux);
        }
    }

    /**
     * With zero or one item it returns early. A combo model selects the first item added, so a
     * single item is already selected. Codes are compared with equals, not ==, and the branch is
     * ignored. The first match wins, and with no match the selection is unchanged.
     */
    private void posicionaComboMaterial(MaterialColetaVO material) {
        if (material == null || comboMaterial.getItemCount() <= 1) {
            return;
        }
        for (int i = 0; i < comboMaterial.getItemCount(); i++) {
            if (comboMaterial.getItemAt(i) instanceof MaterialColetaVO) {
                if (((MaterialColetaVO) comboMaterial.getItemAt(i)).getCodigo().equals(material.getCodigo())) {
                    comboMaterial.setSelectedIndex(i);
                    break;
                }
            }
        }
    }
}
