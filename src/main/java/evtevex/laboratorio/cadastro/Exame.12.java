package evtevex.laboratorio.cadastro;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.enums.EnumDespesaExame;
import evtevex.model.enums.EnumMedidaExame;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import org.postgresql.util.PSQLException;

public class Exame extends FrmCadPadrao implements ActionListener{
    
    // se existir, a autorização está aqui    
    private String autorizacao = "";
    private String notificacaoCorpo = "";
    private String notificacaoCabecalho = "";

    /**
     * Emptied in limparCampos, so it holds entries for the current record only.
     */
    private ArrayList<String> listaExcluidos = new ArrayList<String>();

    JTabbedPane jTabbedPane1 = new JTabbedPane();

    JPanel panelDados = new JPanel();
    JPanel panelMaterial = new JPanel();
    JPanel panelHistorico = new JPanel(gridHistorico);
    TTextField txtSinonimo = new TTextField(200);
    TTextField txtIdadeMax = new TTextField(5,1);
    TTextField txtIdadeMin = new TTextField(5,1);
    JComboBox comboIdadeMax = new JComboBox(new String[]{
        "Anos","Meses","Dias"
    });
    JComboBox comboIdadeMin = new JComboBox(new String[]{
        "Anos","Meses","Dias"
    });
    JTabbedPane jTabbedPane2 = new JTabbedPane();

    JComboBox comboSexo = new JComboBox(new String[]{"Ambos","Feminino","Masculino"});
    JComboBox comboTipoBPA = new JComboBox(new String[]{"Individualizado","Consolidado"});
    JPanel jPanel4 = new JPanel(new BorderLayout());
    TTextField txtDescricao = new TTextField(200);
    JPanel jPanel5 = new JPanel(new BorderLayout());
    TTextField txtCodigo = new TTextField(5);
    JPanel panelBotaoEsquerdo = new JPanel(new FlowLayout());
    JPanel panelBotao = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    JButton buttonRemover = new JButton("Remover");
    JButton buttonAlterar = new JButton("Alterar");
    JPanel panelProibidoWeb = new JPanel();
    TTextField txtCodHist = new TTextField(5,1);

    JButton buttonCopiarHistorico = ComponenteFactory.novoJButton("Copiar histórico", 'o', this);
    JPanel jPanel10 = new JPanel(gridSetor);
    TTextField txtCodSetor = new TTextField(5,1);
    /**
     * Only columns 2 to 4 are editable.
     */
    JTable tableSetor = new JTable(){
        public boolean isCellEditable(int row, int col){
            return col>=2&&col<=4;
        }
    };
    JTable tableMatCol = new JTable();
    TTextField textTagsResultado = new TTextField();
    ModeloGridTable modeloHist = new ModeloGridTable(new String[]{"Código","Mnemônico","Histórico"});
    ModeloGridTable modeloMatCol = new ModeloGridTable(new String[]{"Código","Abrev","Material coletado"});
    JCheckBox checkServico = new JCheckBox("Serviço");
    JButton buttonTiss = new JButton("TISS");

    private JPanel panelDestinoPadrao = new JPanel();
    private JLabel labelDescColeta = new JLabel();
    private JLabel labelDescDestino = new JLabel();
    private JTable tableDestinoPadrao = null;
    private ColetaVO coletaAux = null;
    private DestinoVO destinoAux = null;
    private boolean isEditandoDestinoPadrao = false;

    /**
     * The same SalvaDados is reused for every table, and only the table name changes. So the
     * fields and operation the caller set apply to all of these writes, each propagated under the
     * exam copy parameter on fil_codigo.
     */
    private void salvaTabelasAutoCopia(Statement statement, SalvaDados salvar) throws SQLException, SalvaDadosException{
        // grava nas tabelas auxiliares com auto cópia -----------------------------------------------------
        salvar.setTabela("examehistorico");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("recipcoleta");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("reciptriagem");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("materialexame");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("examelayout");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("examesprincipios");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("examesmatconvenio");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("examematintdesmembrar");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examematinterface");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examematconvenioprazo");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examematgrupo");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examematcoletaitemplanilha");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examecoletadestino");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
        
        salvar.setTabela("examematcoletataxa");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

        salvar.setTabela("tagsresultadoanterior");
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
    }

    /**
     * Clears the shared SalvaDados first, so fields from a previous table don't carry into this
     * write. The write holds only the current branch and the escaped exam code, and runs as
     * operation 1 with the exam copy parameter.
     */
    private void removeLigacaoSetor(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException{
        salvar.limpar();
        salvar.setTabela("examesetor");
        salvar.setOperacao(1);
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
    }

    /**
     * Same pattern as removeLigacaoSetor, applied to the external-lab link table.
     */
    private void removeLigacaoLabExterno(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException{
        salvar.limpar();
        salvar.setTabela("examematcoletalabexterno");
        salvar.setOperacao(1);
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
    }

    private void removeLigacaoDesm(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException{
        salvar.limpar();
        salvar.setTabela("examematcoletalabextdesm");
        salvar.setOperacao(1);
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_kodigo",0,false,true,StringUtil.textoDBEscape(codigo));
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
    }

    /**
     * Same pattern as removeLigacaoSetor, applied to the split-exam link table.
     */
    private void removeLigacaoExaDesm(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException{
        salvar.limpar();
        salvar.setTabela("examematcoletalabextdesm");
        salvar.setOperacao(1);
        salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
        salvar.adicionaCampo("exa_codigo",0,false,true,StringUtil.textoDBEscape(codigo));
        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
    }

    /**
     * Every path calls Conexao.anulaSQL first, and a failure there is swallowed so the user still
     * gets a message. Only a PSQLException cause with SQL state IFKNE gets the explanatory text,
     * and that text names the exam code and laboratory only when id is present. Every other error
     * goes to ErrorLogger.
     */
    private void trataExcecaoDesmLabExterno(LabExternos m, InterfaceDesmembrar id, Exception ex){
        if(ex.getCause() instanceof PSQLException){
            PSQLException exception = (PSQLException)ex.getCause();
            String erroSql = exception.getSQLState();
            if(erroSql != null && erroSql.equals("IFKNE")){
                try{
                    Conexao.anulaSQL();
                }catch(Exception e){}
                StringBuilder msg = new StringBuilder();
                if(id != null){
                    msg.append("Exame adicionado como desmembrado: [").append(id.getCodigo());
                    msg.append("], deve ser configurado para o laboratório externo: [");
                    msg.append(m.getLaboratorio()).append("] antes de ser associado.");
                }else{
                    msg.append("Exames adicionado como desmembrados possuem erro.");
                }
                Funcoes.mensagem(Laboratorio.getInstancia(), msg.toString(), 2);
            }else{
                try{
                    Conexao.anulaSQL();
                }catch(Exception e){}
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            }
        }else{
            try{
                Conexao.anulaSQL();
            }catch(Exception e){}
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * controlaBotaoTiss runs after the panels are toggled, so the TISS button ends up following
     * only the Serviço checkbox.
     */
    private void controlaCampos(){
        Funcoes.habilita(panelDados, getStatus());
        Funcoes.habilita(panelMaterial, getStatus());
        Funcoes.habilita(panelHistorico, getStatus());
        Funcoes.habilita(jPanel10, getStatus());
        Funcoes.habilita(panelProibidoWeb, getStatus());
        Funcoes.habilita(jPanel5, getStatus());
        Funcoes.habilita(jPanel4, getStatus());
        Funcoes.habilita(panelBotao, getStatus());
        Funcoes.habilita(panelBotaoEsquerdo, getStatus());
        controlaBotaoTiss();
    }

    private void controlaBotaoTiss(){
        buttonTiss.setEnabled(false);
        if(checkServico.isSelected()){
            buttonTiss.setEnabled(true);
        }
    }

    /**
     * This also resets the per-record state that isn't a field: authorization, notification texts,
     * the excluded list, the destination helpers and the TISS enums. That way nothing from the
     * previous exam is carried into the next one. tableDestinoPadrao must already exist before
     * this runs.
     */
    private void limparCampos(){
        Funcoes.limpa(panelDados);
        Funcoes.limpa(panelMaterial);
        Funcoes.limpa(panelHistorico);
        Funcoes.limpa(jPanel10);
        Funcoes.limpa(panelProibidoWeb);
        Funcoes.limpa(jPanel5);
        Funcoes.limpa(jPanel4);
        Funcoes.limpa(panelBotao);
        Funcoes.limpa(panelDestinoPadrao);
        xmlTagsResultado = null;
        
        autorizacao = "";
        notificacaoCabecalho="";
        notificacaoCorpo="";

        jTabbedPane1.setSelectedIndex(0);
        jTabbedPane2.setSelectedIndex(0);
        ocultaCopiarDe();

        listaExcluidos.clear();

        tableSetor.setEditingRow(-1);
        tableSetor.setEditingRow(-1);

        // Index 0 selects Ambos, Anos and Individualizado.
        comboSexo.setSelectedIndex(0);
        comboIdadeMax.setSelectedIndex(0);
        comboIdadeMin.setSelectedIndex(0);
        comboTipoBPA.setSelectedIndex(0);

        coletaAux = null;
        destinoAux = null;
        isEditandoDestinoPadrao = false;
        labelDescColeta.setText("");
        labelDescDestino.setText("");
        isEditandoDestinoPadrao = false;
        tableDestinoPadrao.setRowSelectionAllowed(true);
        copiaMaterial = false;
        
        enumDespesaExame = null;
        enumMedidaExame = null;
    }

    /**
     * Checks run in order, and the first failure shows a message, moves focus and returns false.
     * The code-format and duplicate checks run only in status 2.
     */
    public boolean validaCampos(){
        if(getStatus()==2){
            // \w allows only letters, digits and underscore. An empty code passes here and is
            // rejected by the blank-code check below.
            if(!txtCodigo.getText().matches("[\\w]*")){
                Funcoes.mensagem(this,"Caracteres inválidos no código do exame",1);
                return false;
            }   
            Statement st = Conexao.getStatement();
            try{
                StringBuilder buf = new StringBuilder();
                // The duplicate check is scoped to the current branch and ignores case, so ab1
                // clashes with an existing AB1.
                buf.append("select exa_codigo from exames where fil_codigo=");
                buf.append(Variaveis.filialPadrao);
                buf.append(" and upper(exa_codigo)=upper(").append(txtCodigo.getTextDBEscape().trim()).append(") ");
                ResultSet rs = null;
                try{
                    rs = Conexao.executeQuery(st,buf.toString());
                    if(rs!=null&&!DBUtil.resultIsEmpty(rs)){
                        Funcoes.mensagem(this,"Exame já cadastrado",1);
                        txtCodigo.grabFocus();
                        return false;
                    }
                }finally{
                    if(rs!=null){
                        rs.close();
                    }
                }
            }catch(SQLException sqlex){
                Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + sqlex.getMessage(), 1);
                txtCodigo.grabFocus();
                return false;
            }finally{                
               Conexao.fecharStatement(st);
            }
        }
        
        if(txtCodigo.getText().trim().length()==0){
                Funcoes.mensagem(this,"Campo código não informado",1);
                txtCodigo.grabFocus();
                return false;
        }else if(txtDescricao.getText().trim().length()==0){
                Funcoes.mensagem(this,"Campo descrição não informado",1);
                txtDescricao.selectAll();
                txtDescricao.grabFocus();
                return false;
        }else if(!Funcoes.textoVazio(txtIdadeMin.getText())&&!Funcoes.textoVazio(txtIdadeMax.getText())&&
            !Funcoes.checkIntervaloIdade(Integer.parseInt(txtIdadeMin.getText()), Integer.parseInt(txtIdadeMax.getText()), 
                                         (String)comboIdadeMin.getSelectedItem(), (String)comboIdadeMax.getSelectedItem())){
                Funcoes.mensagem(this,"Intervalo de idade incorreto", 1);
                txtIdadeMin.selectAll();
                txtIdadeMin.grabFocus();
                return false;
        }else if(modeloSetor.getRowCount()==0){
            Funcoes.mensagem(this,"Setor não informado",1);
            txtCodSetor.selectAll();
            txtCodSetor.grabFocus();
            return false;
        }else if(modeloMatCol.getRowCount()==0){
            Funcoes.mensagem(this,"Nenhum material foi adicionado ao exame",1);
            jTabbedPane1.setSelectedIndex(1);
            ScreenUtil.requisitarFoco(jTabbedPane1);
            return false;
        }else if(checkServico.isSelected() && (Funcoes.objectIsNull(enumDespesaExame) || 
                                               Funcoes.objectIsNull(enumMedidaExame) || 
                                               Funcoes.textoVazio(enumDespesaExame.getCodigo()) || 
                                               Funcoes.textoVazio(enumMedidaExame.getCodigo()))){
            jTabbedPane1.setSelectedIndex(0);
            Funcoes.mensagem(this,"Para o exame ser considerado como SERVIÇO, é necessário configurar os dados para comunicação TISS",1);
            ScreenUtil.requisitarFoco(buttonTiss);
            return false;
        }else{
            return true;
        }
    }

    /**
     * Focus returns to the code field whether or not a sector was chosen.
     */
    private void buscaSetor(){
        Hashtable resultado = Pesquisas.setor(getTopLevelAncestor(),true);
        if(resultado!=null){
            txtCodSetor.setText(resultado.get("set_codigo").toString());
        }
        txtCodSetor.requestFocus();
    }

    private void buscaHistorico(){
        Hashtable resultado = Pesquisas.historico(getTopLevelAncestor(),true);
        if(resultado!=null){
            txtCodHist.setText(resultado.get("his_codigo").toString());
        }
        txtCodHist.requestFocus();
    }

    /**
     * F2 opens the lookup for whichever of these fields has focus. With none of them focused, it
     * does nothing.
     */
    public void pressioneiF2(){
        if(txtCodSetor.hasFocus()){
            buscaSetor();
        }else if(txtCodHist.hasFocus()){
            buscaHistorico();
        }else if(txtSinonimo.hasFocus()){
            adicionaSinonimo();
        }
    }

    public static long getModuloAcesso(){
        return Long.parseLong("0101901100");
    }

    /**
     * Opens the synonyms dialog with the current text and writes back whatever it returns.
     */
    private void adicionaSinonimo(){
        Sinonimos s = null;
        if(getTopLevelAncestor() instanceof JFrame){
            s = new Sinonimos((JFrame)getTopLevelAncestor(),"Sinônimos");
        }else{
            s = new Sinonimos((JDialog)getTopLevelAncestor(),"Sinônimos");
        }
        s.setSinonimos(txtSinonimo.getText());
        s.setVisible(true);
        txtSinonimo.setText(s.getSinominos());
    }

    /**
     * The dialog's owner matches the top-level ancestor type. The result is read back after
     * setVisible returns and replaces the stored xml, then the label is refreshed.
     */
    private void configuraTagsResultado(){
        JanelaTagsResultado janela = null;
        if(getTopLevelAncestor() instanceof JFrame){
            janela = new JanelaTagsResultado((JFrame)getTopLevelAncestor());
        }else{
            janela = new JanelaTagsResultado((JDialog)getTopLevelAncestor());
        }
        janela.setXMLTagsResultado(xmlTagsResultado);
        janela.setVisible(true);
        xmlTagsResultado = janela.getXMLTagsResultado();
        atualizaLabelTagsResultado(xmlTagsResultado);
    }

    /**
     * Joins the names of the tags that are not excluded, separated by ";". For example, A, B
     * (excluded) and C give A;C. An empty or null xml clears the field.
     */
    private void atualizaLabelTagsResultado(String xml){
        if(Funcoes.textoVazio(xml)){
            textTagsResultado.clear();
        }else{
            String tag = null;
            String nome = null;
            String listaTags = StringUtil.getValor(xml, "LISTA_TAGS_RESULTADO");
            String[] tags = StringUtil.getValores(listaTags, "TAG_RESULTADO");
            boolean isExcluida = false;
            String texto= "";
            for(String tag1 : tags){
                tag = tag1;
                nome = StringUtil.getValor(tag, "NOME");
                // parseBoolean gives false for anything other than "true" (case ignored),
                // including null, so a tag without EXCLUIDA is kept.
                isExcluida = Boolean.parseBoolean(StringUtil.getValor(tag, "EXCLUIDA"));
                if(!isExcluida){
                    if(!Funcoes.textoVazio(texto)){
                        texto += ";";
                    }
                    texto += nome;                    
                }
            }
            textTagsResultado.setText(texto);
        }
    }

    /**
     * Remover and Alterar are enabled only while a material row is selected.
     */
    private void habilitaBotaoLayout(){
       buttonRemover.setEnabled(tableMatCol.getSelectedRow()>-1);
       buttonAlterar.setEnabled(buttonRemover.isEnabled());
    }
    
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == buttonCopiarHistorico) {
            copiarHistorico();
        }
    }
    
    private void copiarHistorico(){
       Hashtable resultado = Pesquisas.exameAMBSetor(getTopLevelAncestor(), false, false);
       if(resultado != null) {
           String codigo = resultado.get("exa_codigo").toString();
           Statement st = Conexao.getStatement();
        try{
            StringBuilder buf = new StringBuilder();
            buf.append("select a.his_codigo, b.his_descricao, b.his_mnemonico from examehistorico a ");
            buf.append("left join historicos b on a.fil_codigo = b.fil_codigo and a.his_codigo=b.his_codigo ");
            // The code is wrapped in E'...' and run through escapaLiteral. The comparison uses
            // upper() on both sides, so it ignores case like the duplicate check in validaCampos.
            buf.append("where a.fil_codigo=").append(Variaveis.filialPadrao).append(" and upper(a.exa_codigo)=upper(E'").append(escapaLiteral(codigo)).append("') order by a.his_codigo");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            while (rs.next()) {
                // A historico whose code is already in column 0 is skipped, so copying from the
                // same exam twice, or from exams that share entries, adds no duplicate lines.
                if(modeloHist.localizar(0, rs.getString("his_codigo")) < 0) {
                   modeloHist.addLine(new String[]{rs.getString("his_codigo"), rs.getString("his_mnemonico"), rs.getString("his_descricao")});
                }
            }
        }catch(SQLException ex){
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Exame (2459)");
        }finally{
            Conexao.fecharStatement(st);
        }
       }
    }

    /**
     * Doubles backslashes and single quotes so the value can sit inside a PostgreSQL E'...'
     * literal, where a backslash is an escape character. For example, O'B\x becomes O''B\\x.
     * Anything else passes through unchanged.
     */
    private static String escapaLiteral(String valor){
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

    public String getCampoRetornoParaPesquisa() {
        return "exa_codigo";
    }

    private String retornoParaPesquisa = "";
    private boolean copiaMaterial=false;

    private String xmlTagsResultado = null;
    
    private EnumDespesaExame enumDespesaExame = null;
    private EnumMedidaExame enumMedidaExame = null;
}
