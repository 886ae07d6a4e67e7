/*
 * Exports the chosen exam definitions of the default branch on a background thread, writing one
 * XML file per exam into a directory the user picks. The caller sets the selection and the total
 * exam count, registers AvisaFinal listeners, and then calls start, which starts a Tempo timer on
 * the label before the thread runs. run checks the path, stores it as a local parameter and
 * queries the exams table. For each exam row it builds a metaexame element from the row's columns
 * plus five nested sections, each produced by a helper that opens its own statement. Each early
 * return, and the end of run, stops the timer and notifies the listeners.
 */
package evtevex.laboratorio.exportacao.filial.exames;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.Tempo;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Call setQtdeExames, setSelecaoExame and addAvisaFinal before start, because run reads itemExame,
 * qtdeExames and the listener list once the thread is running.
 */
class Exportar extends Thread {

    private JProgressBar progresso;
    private Tempo timer;
    private JLabel labelTempo;
    /**
     * Codes of the selected exams. When this is null or empty, run stops with a message and
     * exports nothing.
     */
    private String itemExame[];
    private JTextArea texto;
    private JTextField textpath;
    /**
     * Total number of exams on offer. When the selection length equals this value, run leaves out
     * the code filter and exports every exam of the branch.
     */
    private int qtdeExames = 0;
    /**
     * Listeners notified when run finishes, whether it stopped on a validation message, completed,
     * or caught an exception.
     */
    private ArrayList<AvisaFinal> listenerList = new ArrayList<AvisaFinal>();

    /**
     * Only references to the components are stored. The path field is read inside run, so the text
     * it holds when the thread runs is the text that is used.
     */
    public Exportar(JProgressBar barra, JLabel tempo, JTextArea texto, JTextField textpath) {
        super("Thread - Exportar exames");
        this.progresso = barra;
        this.labelTempo = tempo;
        this.texto = texto;
        this.textpath = textpath;
    }


    public void limpaMensagem() {
        texto.setText("");
    }

    /**
     * A newline is appended after each message so every call shows on its own line in the text
     * area.
     */
    public void mostraMensagem(final String mensagem) {
        texto.append(new StringBuilder(mensagem).append("\n").toString());
    }

    public void addAvisaFinal(AvisaFinal listener) {
        listenerList.add(listener);
    }

    public void removeAvisaFinal(AvisaFinal listener) {
        listenerList.remove(listener);
    }

    /**
     * Calls threadParada on each listener in the order they were registered, on the export thread.
     * The list is iterated directly, so a listener must not add or remove listeners from inside
     * threadParada.
     */
    private void fireAvisaFinal() {

        for (AvisaFinal listener : listenerList) {
            listener.threadParada();
        }
    }

    /**
     * Must hold the full exam count so that run can tell "all selected" from a subset. For
     * example, 40 codes out of 40 means no code filter, while 3 out of 40 means a filter with
     * three placeholders.
     */
    public void setQtdeExames(int quantidade) {
        this.qtdeExames = quantidade;
    }

    /*
     * Método que irá atribuir a relação de exames 
     */
    public void setSelecaoExame(String exames[]) {
        // The array reference is stored as given, so the caller must not change the array after
        // handing it over.
        itemExame = exames;
    }

    @Override
    public void start() {
        // The timer is created and started before super.start so it counts from the moment the
        // thread is launched. run stops this timer on every path, so run must be entered through
        // start and not called directly, or timer is still null.
        timer = new Tempo(labelTempo);
        timer.start();
        super.start();
    }

    @Override
    public void run() {
        // Clears the text area so messages from an earlier export don't mix with this one.
        limpaMensagem();
        // Stays 0 when itemExame is null, which leads to the "select an exam" exit further down.
        int contaItens = 0;
        if (itemExame != null) {
            contaItens += itemExame.length;
        }
        // An empty path is rejected first with its own message. A non-empty path is then checked
        // for being an existing directory.
        if (textpath.getText().equals("")) {
            mostraMensagem("Por favor, especifique algum caminho para a exportação");
            timer.stop();
            fireAvisaFinal();
            return;
        }
        if (!(new File(textpath.getText())).isDirectory()) {
            mostraMensagem("O caminho digitado não é um diretório válido.\nPor favor, especifique um caminho correto para a exportação");
            timer.stop();
            fireAvisaFinal();
            return;
        }
        // The path is saved under xmlExameExportacao only after it is confirmed to be a directory,
        // and before the selection check. A valid path is therefore remembered even when no exam
        // is selected.
        ParametrosLocais.setParametro("xmlExameExportacao", textpath.getText());
        ParametrosLocais.salvaParametros();
        if (contaItens == 0) {
            mostraMensagem("Por favor, selecione algum exame para exportação");
            timer.stop();
            fireAvisaFinal();
            return;
        }
        mostraMensagem(new StringBuilder("Total de exames selecionados: ").append(contaItens).toString());
        // The bar's maximum is the number of selected codes, and it advances once for each
        // exported exam row.
        progresso.setMaximum(contaItens);
        progresso.setValue(0);
        // This statement only supplies the connection for the prepared statements. It is closed
        // after the try/catch whether or not an exception occurred.
        Statement st = Conexao.getStatement();
        try {
            StringBuilder xml = new StringBuilder(); //Cria a variável que receberá o XML
            StringBuilder buf = new StringBuilder();
            if (itemExame != null) { //Se foi selecionado algum exame
                mostraMensagem("Buscando exames selecionados");
                buf.delete(0, buf.length());
                buf.append("select exa_codigo as codigoexame, ");
                buf.append("exa_sexo as sexoexame, ");
                buf.append("exa_descricao as descricaoexame, ");
                buf.append("exa_horaentrada as horaentradaexame, ");
                buf.append("exa_horasaida as horasaidaexame, ");
                buf.append("exa_filtro as filtroexame, ");
                buf.append("exa_proibido as proibidoexame, ");
                buf.append("exa_diagnostico as diagnosticoexame, ");
                buf.append("exa_interferencia as interferenciaexame, ");
                buf.append("exa_sinonimo as sinonimoexame, ");
                buf.append("exa_salvaparcial as salvaparcialexame, ");
                buf.append("exa_idademax as idademaxexame, ");
                buf.append("exa_idademin as idademinexame, ");
                buf.append("exa_idademaxtipo as tipoidademaxexame, ");
                buf.append("exa_idademintipo as tipoidademinexame, ");
                buf.append("exa_proibidoweb as proibidowebexame, ");
                buf.append("exa_qtdeamostras as quantidadeamostrasexame, ");
                buf.append("exa_autorizacao as autorizacaoexame ");
                buf.append("from exames where fil_codigo = ");
                // The branch number is concatenated into the SQL text, while the exam codes are
                // bound as parameters.
                buf.append(Variaveis.filialPadrao);
                // For a subset, this adds one placeholder per code joined by OR. For example, 3
                // codes give "and (exa_codigo = ? or exa_codigo = ? or exa_codigo = ?) order by
                // exa_codigo". The order by is only added here, so the unfiltered query returns
                // rows in whatever order the database gives.
                if (itemExame.length != qtdeExames) { //Se foi especificado um filtro nos exames
                    buf.append(" and (");
                    for (int i = 0; i < (itemExame.length); i++) { //Monta as condições ligadas por OR
                        buf.append("exa_codigo = ?");
                        // The " or " is skipped after the last placeholder so the clause stays
                        // well formed.
                        if (i < itemExame.length - 1) {
                            buf.append(" or ");
                        }
                    }
                    buf.append(") order by exa_codigo");
                }
                PreparedStatement psexames = st.getConnection().prepareStatement(buf.toString());
                // This must test the same condition as the query builder above so that the number
                // of bound values matches the number of placeholders. JDBC indexes are 1-based,
                // hence i + 1.
                if (itemExame.length != qtdeExames) {
                    for (int i = 0; i < itemExame.length; i++) {
                        psexames.setString(i + 1, itemExame[i]);
                    }
                }
                ResultSet rsexames = psexames.executeQuery();
                //SQL que trás dados dos exames                
                while ((rsexames != null) && rsexames.next()) {
                    //Esvazia o StringBuilde para uso com o próximo código
                    xml.delete(0, xml.length());
                    // Every exam gets its own root element. The xml builder is shared across rows
                    // and was emptied just above, so no content from the previous exam carries
                    // over.
                    xml.append("<metaexame>");
                    // The code is read before the column loop because it names the output file and
                    // is the key for every helper query.
                    String exa_codigo = rsexames.getString("codigoexame"); //Pega o código do exame
                    mostraMensagem(new StringBuilder("Exportando exame ").append(exa_codigo).toString());
                    //Pega os metadados da tabela                                        
                    ResultSetMetaData mdexames = rsexames.getMetaData();
                    // Each column becomes a tag named by the metadata column name, and its value
                    // is read back by that same name. Adding a column to the select adds a tag to
                    // the XML with no other change needed.
                    for (int i = 1; i <= mdexames.getColumnCount(); i++) {
                        String nomeColuna = mdexames.getColumnName(i);
                        //SQL não é case-sensitive
                        String valor = rsexames.getString(nomeColuna);
                        xml.append(StringUtil.getTag(nomeColuna, valor));
                    }
                    // Sections are appended in a fixed order: materiais, historicos, setores,
                    // grupos, layouts. Each helper returns its wrapper element even when there are
                    // no rows, for example "<historicos></historicos>".
                    xml.append(buscaDadosMaterialColetado(exa_codigo));
                    xml.append(buscaDadosHistorico(exa_codigo));
                    xml.append(buscaDadosSetores(exa_codigo));
                    xml.append(buscaDadosGrupo(exa_codigo));
                    xml.append(buscaDadosModelos(exa_codigo));
                    xml.append("</metaexame>");
                    //Monta o nome do arquivo
                    StringBuilder caminho = new StringBuilder(textpath.getText());
                    // The separator is chosen by Funcoes.isLinux and appended only when the path
                    // does not already end with it. For example, on Linux the path "/tmp/exp" and
                    // code "123" become "/tmp/exp/123.xml".
                    char barra = Funcoes.isLinux() ? '/' : '\\';
                    if (!caminho.toString().endsWith(String.valueOf(barra))) {
                        caminho.append(barra);
                    }
                    caminho.append(exa_codigo);
                    caminho.append(".xml");
                    // One file per exam, named after the exam code, holding only that exam's XML.
                    StringUtil.escreverArquivoTexto(caminho.toString(), xml.toString()); //Cria o arquivo XML                    
                    // Advances once per returned row. If some selected codes have no row in this
                    // branch, the bar stops short of its maximum.
                    progresso.setValue(progresso.getValue() + 1);
                }
                psexames.close();
            }
            // Conexao.arquivaSQL is reached only when every exam was written without an exception.
            Conexao.arquivaSQL();
            mostraMensagem(new StringBuilder("Arquivo(s) gerado(s) com sucesso em ").append(textpath.getText()).toString());
            mostraMensagem("Fim da exportação");
        } catch (Exception ex) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
                //Não terao o que fazer
            }
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
        // Runs after both success and a caught exception, so the statement is closed, the timer
        // stopped and the listeners notified on both outcomes.
        Conexao.fecharStatement(st);
        timer.stop();
        fireAvisaFinal();
    }

    /*
     * Método que irá retornar todo o XML correlato a descrição dos exames, relativo a material coletado. 
     */
    public String buscaDadosMaterialColetado(String exa_codigo) throws SQLException {
        // Builds "<materiais>" with one "<material>" child per examematcoleta row of this exam in
        // the default branch, ordered by mco_codigo. The left joins keep each row even when no
        // matching material, delivery-term or methodology row exists.
        StringBuilder buf = new StringBuilder();
        //XML                
        StringBuilder xml = new StringBuilder("<materiais>");
        // Uses its own statement, separate from run's, which is closed after the rows are read.
        Statement st = Conexao.getStatement();
        //SQL que trás dados referentes aos materiais coletados
        buf.append("select a.mco_codigo as codigomatcoleta, ");
        buf.append("a.emc_default as materialpadraoexamematcoleta, ");
        buf.append("a.emc_pergunta as perguntaexamematcoleta, ");
        buf.append("a.emc_preparo as preparoexamematcoleta, ");
        buf.append("a.emc_prepamostra as preparoamostraexamematcoleta, ");
        buf.append("a.emc_inadequada as inadequadaexamematcoleta, ");
        buf.append("a.prz_codigo as codigoprazoentrega, ");
        buf.append("a.met_codigo as codigometodologia, ");
        buf.append("a.emc_ordem as ordemexamematcoleta, ");
        buf.append("a.emc_pagina as paginaexamematcoleta, ");
        buf.append("a.emc_codigocbhpm as codigocbhpmexamematcoleta, ");
        buf.append("a.emc_codigoamb as codigoambexamematcoleta, ");
        buf.append("a.emc_conservacao as conservacaoexamematcoleta, ");
        buf.append("a.emc_diasconserva as diasconservaexamematcoleta, ");
        buf.append("a.emc_temperaturainicial as tempinicialexamematcoleta, ");
        buf.append("a.emc_temperaturafinal as tempfinalexamematcoleta, ");
        buf.append("a.emc_referencia as referenciaexamematcoleta, ");
        buf.append("a.emc_procedimento as procedimentoexamematcoleta, ");
        buf.append("a.emc_instrucaocoleta as instruimpressacoletaexamematcoleta, ");
        buf.append("a.emc_solicitarjejum as solicitarjejumexamematcoleta, ");
        buf.append("a.emc_obrigamedicamento as obrigamedicamentoexamematcoleta, ");
        buf.append("a.emc_instrcoleta as instrucaocoletaexamematcoleta, ");
        buf.append("a.emc_marcarexterno as marcarexternoexamematcoleta, ");
        buf.append("a.emc_obrigadum as obrigadumexamematcoleta, ");
        buf.append("a.emc_obrigapeso as obrigapesoexamematcoleta, ");
        buf.append("a.emc_obrigaaltura as obrigaalturaexamematcoleta, ");
        buf.append("a.emc_obrigavolume as obrigavolumeexamematcoleta, ");
        buf.append("a.emc_obrigatempodiurese as obrigatempodiureseexamematcoleta, ");
        buf.append("b.mco_abreviatura as abreviaturamatcoleta, ");
        buf.append("b.mco_descricao as descricaomatcoleta, ");
        buf.append("b.mco_solicitarmat as solicitarmatcoleta, ");
        buf.append("c.prz_descricao as descricaoprazoentrega, ");
        buf.append("d.met_descricao as descricaometodologia ");
        buf.append("from examematcoleta a ");
        buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
        buf.append("left join prazoentrega c on a.fil_codigo = c.fil_codigo and a.prz_codigo = c.prz_codigo ");
        buf.append("left join metodologia d on a.fil_codigo = d.fil_codigo and a.met_codigo = d.met_codigo ");
        buf.append("where a.fil_codigo = ");
        // The branch is concatenated into the text, and only the exam code is bound as a
        // parameter.
        buf.append(Variaveis.filialPadrao);
        buf.append(" and a.exa_codigo = ?");
        buf.append(" order by a.mco_codigo");
        PreparedStatement psmaterial = st.getConnection().prepareStatement(buf.toString());
        psmaterial.setString(1, exa_codigo);
        ResultSet rsmaterial = psmaterial.executeQuery();
        while ((rsmaterial != null) && rsmaterial.next()) {
            // Each row is assembled in temp and then appended, so a row is added to xml as one
            // complete "<material>" element.
            StringBuilder temp = new StringBuilder();
            temp.append("<material>");
            ResultSetMetaData mdmaterial = rsmaterial.getMetaData();
            for (int i = 1; i <= mdmaterial.getColumnCount(); i++) {
                String nomeColuna = mdmaterial.getColumnName(i);
                // As in run, tag names come from the metadata column names, so the tags follow the
                // select list.
                temp.append(StringUtil.getTag(nomeColuna, rsmaterial.getString(nomeColuna)));
            }
            temp.append("</material>");
            xml.append(temp);
        }
        psmaterial.close();
        Conexao.fecharStatement(st);
        xml.append("</materiais>");
        return xml.toString();
    }

    /*
     * Método que irá retornar todo o XML correlato a descrição dos exames, relativo a setores.
     */
    public String buscaDadosSetores(String exa_codigo) throws SQLException {
        // Builds "<setores>" with one "<setor>" per examesetor row of the exam, ordered by
        // set_codigo. Sector description, colour, acronym and person in charge come from a left
        // join on setores.
        StringBuilder buf = new StringBuilder();
        //XML                
        StringBuilder xml = new StringBuilder("<setores>");
        Statement st = Conexao.getStatement();
        //SQL que trás dados referentes aos setores
        buf.append("select a.set_codigo as codigosetor, ");
        buf.append("b.set_descricao as descricaosetor, ");
        buf.append("b.set_cor as corsetor, ");
        buf.append("b.set_sigla as siglasetor, ");
        buf.append("b.set_responsavel as responsavelsetor, ");
        buf.append("a.ese_printmapa as imprimirmapasetor, ");
        buf.append("a.ese_default as padraosetor, ");
        buf.append("a.ese_printetqcoleta as imprimiretqcoletasetor, ");
        buf.append("a.ese_printetqtriagem as imprimiretqtriagemsetor ");
        buf.append("from examesetor a ");
        buf.append("left join setores b on a.fil_codigo = b.fil_codigo and a.set_codigo = b.set_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and a.exa_codigo = ?");
        buf.append(" order by a.set_codigo");
        PreparedStatement pssetores = st.getConnection().prepareStatement(buf.toString());
        pssetores.setString(1, exa_codigo);
        ResultSet rssetores = pssetores.executeQuery();
        while ((rssetores != null) && rssetores.next()) {
            xml.append("<setor>");
            ResultSetMetaData mdmaterial = rssetores.getMetaData();
            for (int i = 1; i <= mdmaterial.getColumnCount(); i++) {
                String nomeColuna = mdmaterial.getColumnName(i);
                xml.append(StringUtil.getTag(nomeColuna, rssetores.getString(nomeColuna)));
            }
            xml.append("</setor>");
        }
        // The prepared statement and then the helper's own statement are closed before the closing
        // tag is added.
        pssetores.close();
        Conexao.fecharStatement(st);
        xml.append("</setores>");
        return xml.toString();
    }

    /*
     * Método que irá retornar todo o XML correlato a descrição dos exames, relativo a histórico.
     */
    public String buscaDadosHistorico(String exa_codigo) throws SQLException {
        // Builds "<historicos>" with one "<historico>" per examehistorico row of the exam, ordered
        // by his_codigo, each with the code and the joined description.
        StringBuilder buf = new StringBuilder();
        //XML                
        StringBuilder xml = new StringBuilder("<historicos>");
        Statement st = Conexao.getStatement();
        //SQL que trás dados referentes aos históricos
        buf.append("select a.his_codigo as codigohistorico, ");
        buf.append("b.his_descricao as descricaohistorico ");
        buf.append("from examehistorico a ");
        buf.append("left join historicos b on a.fil_codigo = b.fil_codigo and a.his_codigo = b.his_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and a.exa_codigo = ?");
        buf.append(" order by a.his_codigo");
        PreparedStatement pshistoricos = st.getConnection().prepareStatement(buf.toString());
        pshistoricos.setString(1, exa_codigo);
        ResultSet rshistoricos = pshistoricos.executeQuery();
        while ((rshistoricos != null) && rshistoricos.next()) {
            xml.append("<historico>");
            ResultSetMetaData mdmaterial = rshistoricos.getMetaData();
            for (int i = 1; i <= mdmaterial.getColumnCount(); i++) {
                String nomeColuna = mdmaterial.getColumnName(i);
                xml.append(StringUtil.getTag(nomeColuna, rshistoricos.getString(nomeColuna)));
            }
            xml.append("</historico>");
        }
        // The prepared statement and the helper's own statement are closed before the wrapper is
        // closed and returned.
        pshistoricos.close();
        Conexao.fecharStatement(st);
        xml.append("</historicos>");
        return xml.toString();
    }

    /*
     * Método que irá retornar todo o XML correlato a descrição dos exames, relativo a grupo.
     */
    public String buscaDadosGrupo(String exa_codigo) throws SQLException {
        // Builds "<grupos>" from examematgrupo for the exam, ordered by grp_codigo. Each row
        // carries a material code, so a group linked to several materials appears once per
        // material.
        StringBuilder buf = new StringBuilder();
        //XML                
        StringBuilder xml = new StringBuilder("<grupos>");
        Statement st = Conexao.getStatement();
        //SQL que trás dados referentes aos grupos
        buf.append("select a.grp_codigo as codigogrupo, ");
        buf.append("b.grp_descricao as descricaogrupo, ");
        buf.append("a.mco_codigo as codigomaterial ");
        buf.append("from examematgrupo a ");
        buf.append("left join grupo b on a.fil_codigo = b.fil_codigo and a.grp_codigo = b.grp_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and a.exa_codigo = ?");
        buf.append(" order by a.grp_codigo");
        PreparedStatement psgrupos = st.getConnection().prepareStatement(buf.toString());
        psgrupos.setString(1, exa_codigo);
        ResultSet rssetores = psgrupos.executeQuery();
        while ((rssetores != null) && rssetores.next()) {
            xml.append("<grupo>");
            ResultSetMetaData mdmaterial = rssetores.getMetaData();
            for (int i = 1; i <= mdmaterial.getColumnCount(); i++) {
                String nomeColuna = mdmaterial.getColumnName(i);
                xml.append(StringUtil.getTag(nomeColuna, rssetores.getString(nomeColuna)));
            }
            xml.append("</grupo>");
        }
        // The prepared statement and the helper's own statement are closed before the wrapper is
        // closed and returned.
        psgrupos.close();
        Conexao.fecharStatement(st);
        xml.append("</grupos>");
        return xml.toString();
    }

    /*
     * Método que irá retornar todo o XML correlato a descrição dos exames, relativo a modelos.
     *
     * Observação: Herdam desse método:
     * - Modelos-Métodos
     */
    public String buscaDadosModelos(String exa_codigo) throws SQLException {
        // Builds "<layouts>". Each "<layout>" holds the examelayout columns joined with layout,
        // followed by the "<layoutmetodo>" elements that match that row. One extra query runs for
        // every layout row.
        StringBuilder buf = new StringBuilder();
        //XML                
        StringBuilder xml = new StringBuilder("<layouts>");
        Statement st = Conexao.getStatement();
        //SQL que trás dados referentes aos modelos
        buf.append("select a.lay_codigo as codigolayout, ");
        buf.append("a.mco_codigo as codigomatcoleta, ");
        buf.append("a.ela_idadefim as idadefimexamelayout, ");
        buf.append("a.ela_idadeini as idadeiniexamelayout, ");
        buf.append("a.ela_idadefimtipo as tipoidadefimexamelayout, ");
        buf.append("a.ela_idadeinitipo as tipoidadeiniexamelayout, ");
        buf.append("a.ela_padrao as padraoexamelayout, ");
        buf.append("b.lay_descricao as descricaolLayout, ");
        buf.append("b.lay_cabec as cabecalholayout, ");
        buf.append("b.lay_comprovante as comprovantelayout, ");
        buf.append("b.lay_tipolaudo as tipolaudolayout, ");
        buf.append("b.lay_tipomapa as tipomapalayout, ");
        buf.append("b.lay_tipocomprovante as tipocomprovantelayout, ");
        buf.append("b.lay_tipocarteira as tipocarteiralayout, ");
        buf.append("b.lay_carteira as carteiralayout, ");
        buf.append("b.lay_cabecmapa as mapacabecalholayout, ");
        buf.append("b.lay_tipoorcamento as tipoorcamentolayout, ");
        buf.append("b.lay_tiporecibo as tiporecibolayout, ");
        buf.append("b.lay_orcamento as orcamentolayout, ");
        buf.append("b.lay_recibo as recibolayout, ");
        buf.append("b.lay_etqcol as etiquetacoletalayout, ");
        buf.append("b.lay_etqtri as etiquetatriagemlayout, ");
        buf.append("b.lay_tipoetqcol as tipoetqcoletalayout, ");
        buf.append("b.lay_tipoetqtri as tipoetqtriagemlayout, ");
        buf.append("b.lay_capa as capalayout, ");
        buf.append("b.lay_tipocapa as tipocapalayout, ");
        buf.append("b.lay_tipogeral as tipogerallayout, ");
        buf.append("b.lay_geral as gerallayout, ");
        buf.append("b.lay_tipoanexo as tipoanexolayout, ");
        buf.append("b.lay_anexo as anexolayout, ");
        buf.append("b.lay_tipoatacompanha as tipoatacompanhalayout, ");
        buf.append("b.lay_tipoatpaciente as tipoatpacientelayout, ");
        buf.append("b.lay_tipoetqapoio as tipoetqapoiolayout, ");
        buf.append("b.lay_atacompanha as atacompanhalayout, ");
        buf.append("b.lay_atpaciente as atpacientelayout, ");
        buf.append("b.lay_etqapoio as etqapoiolayout ");
        buf.append("from examelayout a ");
        buf.append("left join layout b on a.fil_codigo = b.fil_codigo and a.lay_codigo = b.lay_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and a.exa_codigo = ?");
        buf.append(" order by a.lay_codigo");
        // The exam code is the only bound parameter of the outer layout query.
        PreparedStatement pslayout = st.getConnection().prepareStatement(buf.toString());
        pslayout.setString(1, exa_codigo);
        ResultSet rslayout = pslayout.executeQuery();
        while ((rslayout != null) && rslayout.next()) {
            StringBuilder temp = new StringBuilder();
            temp.append("<layout>");
            ResultSetMetaData mdlayout = rslayout.getMetaData();
            for (int i = 1; i <= mdlayout.getColumnCount(); i++) {
                String nomeColuna = mdlayout.getColumnName(i);
                temp.append(StringUtil.getTag(nomeColuna, rslayout.getString(nomeColuna)));
            }
            /*Com a tabela "examelayout" resolvida, vamos aos Exames-Layout-Método,
             * podendo assim fechá-la e  adicionar ao XML.*/
            String lay_codigo = rslayout.getString("codigolayout"); //Pega o código do Layout
            String mco_codigo = rslayout.getString("codigomatcoleta"); //Pega o código do Material Coletado
            // The four age values identify the layout row together with the exam, material and
            // layout codes. They are embedded in the method query as SQL text through
            // DBUtil.bdText, while the three codes are bound as parameters.
            String ela_idadefim = rslayout.getString("idadefimexamelayout"); //Pega a Idade Final do Layout
            String ela_idadeini = rslayout.getString("idadeiniexamelayout"); //Pega a Idade Inicial do Layout
            String ela_idadefimtipo = rslayout.getString("tipoidadefimexamelayout"); //Pega o Tipo de Idade Final do Layout
            String ela_idadeinitipo = rslayout.getString("tipoidadeiniexamelayout"); //Pega o Tipo de Idade Inicial do Layout
            // A separate statement is used for each layout row. The finally block closes the
            // cursor, the prepared statement and this statement even when the inner query fails,
            // and the exception then propagates to run.
            Statement stMetodo = Conexao.getStatement();
            StringBuilder met = new StringBuilder();
            met.append("select met_codigo as codigometodo, elm_formato as formatoexamelayoutmetodo, ");
            met.append("elm_mapa as mapaexamelayoutmetodo, elm_normal as normalexamelayoutmetodo ");
            met.append("from examelayoutmetodo where exa_codigo = ?");
            met.append(" and mco_codigo = ?");
            met.append(" and lay_codigo = ?");
            met.append(" and ela_idadefim = ");
            met.append(DBUtil.bdText(ela_idadefim));
            met.append(" and ela_idadeini = ");
            met.append(DBUtil.bdText(ela_idadeini));
            met.append(" and ela_idadefimtipo = ");
            met.append(DBUtil.bdText(ela_idadefimtipo));
            met.append(" and ela_idadeinitipo = ");
            met.append(DBUtil.bdText(ela_idadeinitipo));
            PreparedStatement psMetodo = null;
            ResultSet elm = null;
            try {
                psMetodo = stMetodo.getConnection().prepareStatement(met.toString());
                psMetodo.setString(1, exa_codigo);
                // getObject passes the material and layout codes with the column's own JDBC type
                // instead of converting them to strings.
                psMetodo.setObject(2, rslayout.getObject("codigomatcoleta"));
                psMetodo.setObject(3, rslayout.getObject("codigolayout"));
                elm = psMetodo.executeQuery();
                while ((elm != null) && elm.next()) {
                    // Only the four selected columns are written, with fixed tag names that match
                    // their aliases in the method query.
                    temp.append("<layoutmetodo>");
                    temp.append(StringUtil.getTag("codigometodo", elm.getString("codigometodo")));
                    temp.append(StringUtil.getTag("formatoexamelayoutmetodo", elm.getString("formatoexamelayoutmetodo")));
                    temp.append(StringUtil.getTag("mapaexamelayoutmetodo", elm.getString("mapaexamelayoutmetodo")));
                    temp.append(StringUtil.getTag("normalexamelayoutmetodo", elm.getString("normalexamelayoutmetodo")));
                    temp.append("</layoutmetodo>");
                }
            } finally {
                if (elm != null) { //Garante-se o fechamento do cursor
                    elm.close();
                }
                if (psMetodo != null) {
                    psMetodo.close();
                }
                Conexao.fecharStatement(stMetodo);
            }
            //Encerra o "<layout>" temporário e o acrescenta ao XML
            temp.append("</layout>");
            // The layout element is closed only after its methods, so the "<layoutmetodo>"
            // elements sit inside the "<layout>" they belong to.
            xml.append(temp);
        }
        // The outer prepared statement and statement are closed once every layout row and its
        // methods have been read.
        pslayout.close();
        Conexao.fecharStatement(st);
        xml.append("</layouts>");
        return xml.toString();
    }
}
