/*
 * Exports a batch of requisitions to the external lab and reprints that batch's labels from the
 * webservice reply saved with it. criarLote hands the requisitions to ExportacaoParaHPardini
 * through exportarLote, which also keeps the batch code in numeroLote. It then checks each
 * requisition's exams against those the DAO reports as already linked to a batch, so those exams
 * are not labelled again. The two reprint methods query loteexternorequisicao joined to
 * loteexternoexamerequisicao and join the stored replies. They extract and de-duplicate the
 * EtqCodBar barcodes, send them to a thermal printer, and return the printed bytes under a single
 * lab key.
 */
package evtevex.laboratorio.util.impressao.exame.externo.pardini;

import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.InterfaceDesmembrar;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaHPardini;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.impressao.sql.ValorIn;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.print.PrintService;

public class LotePardini {
    
    private final DaoLotePardini dao;
    /**
     * Stays -1 until exportarLote runs; after that it holds the code from the most recent export,
     * which getNumeroLote exposes.
     */
    private int numeroLote=-1;
    
    
    public LotePardini(DaoLotePardini dao){
        this.dao=dao;
    }
    
    /**
     * Exporta o lote para o Hermes Pardini e devolve no retorno os exames das requisições que já possuem lote impresso.
     */
    public RetornoImpressaoEtiquetas criarLote(List<Registro> listaRequisicoes, 
            String filial, String requisicao, ListaExameMaterial<ExameMaterial> examesImpressos, boolean isColetaWeb, int tipoEtiqueta, ArrayList<InterfaceDesmembrar> examesDesm, 
            boolean agruparGuiasInterface, Statement st, String filialPadrao, int agruparInterface, Statement stEtq, 
            Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, 
            boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, 
            boolean agruparEtqPorQtde, int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, 
            int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, 
            String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca,  Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno ) {
        ListaExameMaterial<ExameMaterial> impressos = new ListaExameMaterial<>(); 
        ArrayList<Integer> listaLotesImpressos = new ArrayList<>();
        
        // The export runs first and builds its own return object, which replaces the retorno
        // argument; the exam list computed next is set on that new object.
        retorno = exportarLote(tipoEtiqueta, listaRequisicoes, examesDesm, isColetaWeb, agruparInterface, 
                stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, agruparGuiasInterface, imprimirEtiquetaColetaSemMaterial, 
                imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, 
                digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, 
                tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);
        
        // The list built here holds the ExameMaterial entries whose labels must be skipped, and it
        // becomes the return's exam list.
        impressos = getExamesComLoteImpresso(examesImpressos, listaLotesImpressos, listaRequisicoes, st);
        retorno.setExamesMaterial(impressos);
        return retorno;
    }

    /**
     * Works one requisition at a time: reads the exam backup list, asks DaoLotePardini which of
     * those exams are linked to a batch for that filial and requisition, and for every exam that
     * matches by isImpresso collects the entries from getExamesImpressos. With an empty
     * requisition list the result is empty.
     */
    private ListaExameMaterial<ExameMaterial> getExamesComLoteImpresso(ListaExameMaterial<ExameMaterial> examesImpressos, ArrayList<Integer> listaLotesImpressos, List<Registro> listaRequisicoes, Statement st) {
        ListaExameMaterial<ExameMaterial> impressos=new ListaExameMaterial<>(); 
        
        for (Registro registroRequisicao : listaRequisicoes) {
                //verificar se algum desses os exames está ligado a um lote já enviado
                //se estiver incluir no retorno o exame(ExameMaterial) para que não seja impresso a etiqueta
                ArrayList<Registro> listaExamesRequisicao = (ArrayList<Registro>) registroRequisicao.getValor("backupListaExames");
                ArrayList<Registro> listaExamesLotesImpressos = DaoLotePardini.verificaExamesComLote(registroRequisicao.getString("fil_codigo"), registroRequisicao.getString("req_codigo"), listaExamesRequisicao,st);
                for (Registro exa : listaExamesRequisicao) {                   
                    for (Registro exaImpresso : listaExamesLotesImpressos) {
                       // Stops at the first matching batch row, so an exam that appears in several
                       // batch rows adds its entries only once.
                       if(isImpresso(exa, exaImpresso)){
                            impressos.addAll(getExamesImpressos(exa, registroRequisicao));
                            break;
                       }
                    }
                }
            }
        
        return impressos;
    }

    /**
     * Keeps the ExameMaterial entries of the requisition's examesHermesPardini list whose exam
     * code and lab code equal the exam's, ignoring case, and whose material code is numerically
     * equal; for example exam "abc", material 3 matches an entry with "ABC" and 3 only if the lab
     * codes also match. A missing list gives an empty result.
     */
    private ListaExameMaterial<ExameMaterial> getExamesImpressos(Registro exa, Registro registro) {
        ListaExameMaterial<ExameMaterial> listaHp = (ListaExameMaterial<ExameMaterial>) registro.getValor("examesHermesPardini");
        ListaExameMaterial<ExameMaterial> listaAux = new ListaExameMaterial<>();
        if (listaHp!=null){
            for (ExameMaterial exameMaterial : listaHp) {
                if((exa.getString("exa_codigo").equalsIgnoreCase(exameMaterial.getCodigoExame())) 
                        && (exa.getInt("mco_codigo")== exameMaterial.getCodigoMaterial()) 
                        && (exa.getString("lae_codigo").equalsIgnoreCase(exameMaterial.getCodigoLabExterno()) ) ){
                    listaAux.add(exameMaterial);
                }
            }
        }
        return listaAux;
    }

    /**
     * Both exam code and material code must match; here the material is compared as text, ignoring
     * case, whereas getExamesImpressos compares it as an int. The same exam with a different
     * material gives false.
     */
    private boolean isImpresso(Registro registroRequisicao, Registro exaImpresso) {
        boolean isImpresso = false;
        if( ( registroRequisicao.getString("exa_codigo").equalsIgnoreCase(exaImpresso.getString("exa_codigo")) )  && ( registroRequisicao.getString("mco_codigo").equalsIgnoreCase(exaImpresso.getString("mco_codigo")) )  ){
            isImpresso = true;
        }
        return isImpresso;
    }

    /**
     * The exporter is given the label type and the split-exam condition, and the requester is
     * written for every requisition, before its criarLote is called; that call builds the labels
     * and fills the return object.
     */
    private RetornoImpressaoEtiquetas exportarLote(int tipoEtiqueta, List<Registro> listaRequisicoes, 
            ArrayList<InterfaceDesmembrar> examesDesm, boolean isColetaWeb, int agruparInterface, Statement stEtq, 
            Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, 
            boolean agruparGuiasInterface, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, 
            String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, 
            boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, 
            ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, String filialPadrao, Statement stEstorno) {
        
        RetornoImpressaoEtiquetas retorno=new RetornoImpressaoEtiquetas();
        ExportacaoParaHPardini hp=new ExportacaoParaHPardini();
        hp.setTipoEtiqueta(tipoEtiqueta);
        hp.setCondicaoExamesDesm(examesDesm);
        ExportacaoParaHPardini.gravaSolicitanteExame(listaRequisicoes);
        
        retorno = hp.criarLote(listaRequisicoes, false, isColetaWeb, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, 
                imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, 
                digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora,impressorasLocais, impressoras, 
                retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);
        
        this.numeroLote=retorno.getCodigoLote(); //guarda só o último número do lote
        return retorno;
    }
    
    private ArrayList<Registro> getExames(Registro registro) {
        return (ArrayList<Registro>) registro.getValor("listaexames");
    }
    
    
    /**
     * For each batch row whose batch code was already handled, it only records the exam and
     * material as printed. Otherwise it registers the batch code, splits the saved reply into
     * Recipiente blocks, collects each block's EtqCodBar once, and records the exam and material.
     * Duplicate checks on ExameMaterial depend on that class's equality. Null or empty input does
     * nothing.
     */
    private static void verificaExamesJaEnviados(List<ExameMaterial> examesImpressos, 
                            ArrayList<Registro> listaExamesLotes, ArrayList<Integer> listaLotesImpressos, boolean imprimir) {
        if ((listaExamesLotes!=null)&&(!listaExamesLotes.isEmpty())){
            // The printer is looked up once from the local parameter impressoraWebServiceHp,
            // before the loop and regardless of imprimir.
            PrintService service = Funcoes.localizarImpressora(ParametrosLocais.getParametro("impressoraWebServiceHp"));
            List<String> etiquetas=new ArrayList<>();
            for (int i = 0; i < listaExamesLotes.size(); i++) {
                if (listaLotesImpressos.contains(listaExamesLotes.get(i).getInt("lex_codigo"))){
                    ExameMaterial mat= new ExameMaterial(listaExamesLotes.get(i).getString("exa_codigo"), listaExamesLotes.get(i).getInt("mco_codigo"), null, null, null, null, null, null, null, 0, 0, null, null, null, null, null, null, null) ;
                    if (!examesImpressos.contains(mat)){
                        examesImpressos.add(mat);
                    }
                    continue;
                }else{
                    listaLotesImpressos.add(listaExamesLotes.get(i).getInt("lex_codigo"));
                    // A reply with two Recipiente blocks carrying the same barcode adds that
                    // barcode to etiquetas once, and the exam is still added only once because of
                    // the contains check.
                    String[] recipientes = StringUtil.getValores(listaExamesLotes.get(i).getString("LEQ_RETORNO_WS"), "Recipiente");
                    for (String recipiente : recipientes) {   
                        String etiqueta = StringUtil.getValor(recipiente, "EtqCodBar");
                        if (!etiquetas.contains(etiqueta)){
                            etiquetas.add(etiqueta);
                        }
                        ExameMaterial mat= new ExameMaterial(listaExamesLotes.get(i).getString("exa_codigo"), listaExamesLotes.get(i).getInt("mco_codigo"), null, null, null, null, null, null, null, 0, 0, null, null, null, null, null, null, null) ;
                        if (!examesImpressos.contains(mat)){
                            examesImpressos.add(mat);
                        }
                    }
                }
            }            
            // Each barcode is followed by a newline, so barcodes a, b and c are sent as one text
            // "a\nb\nc\n" in a single direct print.
            if (imprimir==true){
                StringBuilder etiq= new StringBuilder();
                for (String etq : etiquetas) {
                    etiq.append(etq).append("\n");
                }
                ImpressaoTermica.imprimirDireto(service, etiq.toString(), false);
            }
        }
    }
    
    
     /**
     * Reimprime as etiquetas do lote externo do Hermes Pardini a partir dos códigos de barras
     * do retorno do webservice salvo no lote, opcionalmente filtrando por exame e material.
     */
    public RetornoImpressaoEtiquetas imprimirEtiquetaHPWS(String filial, String requisicao, String[] exames,
            int[] materiais, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular) {
        
        RetornoImpressaoEtiquetas retornoImpressao = new RetornoImpressaoEtiquetas();
        List<byte[]> etqs = new ArrayList<>();
        boolean imprimiu = false;
        StringBuilder retorno = new StringBuilder();
        String etiqueta = "";
        // The printer comes from the local parameter impressoraWebServiceHp, not from an argument.
        String impressora = ParametrosLocais.getParametro("impressoraWebServiceHp");
        ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora), false);
        // With an empty requisicao no query or print happens, and imprimiu stays false.
        if(!Funcoes.textoVazio(requisicao)){
            StringBuilder buf = new StringBuilder();
            buf.append("select distinct lot.lex_codigo, ");
            buf.append("       lot.leq_retornows as retornoWs");
            buf.append("  from loteexternorequisicao lot ");            
            buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
            // requisicao is a comma-separated list; "10, 11" yields two placeholders, "in (?,?)",
            // whose values are trimmed and bound below.
            String[] requisicoes = requisicao.split(",");
            buf.append(" where lot.fil_kodigo = ?");
            buf.append("   and lot.req_codigo in (");
            for (int i = 0; i < requisicoes.length; i++) {
                if(i>0){
                    buf.append(",");
                }
                buf.append("?");
            }
            buf.append(") ");            
            buf.append("   and lot.leq_retornows is not null ");
            buf.append("   and lot.leq_dataestorno is null ");                                            
                    
            // The exam–material filter is added only when both arrays are non-empty, pairing
            // exames[i] with materiais[i] by index; exames {A,B} with materiais {1,2} gives
            // (A,1),(B,2). These pairs are written into the text, not as placeholders, so the
            // placeholder count stays one plus the number of requisitions.
            if(exames!=null && exames.length>0 && materiais!=null && materiais.length>0){
                buf.append("  and (lotex.exa_codigo, lotex.mco_codigo) IN (");
                for (int i = 0; i < exames.length; i++) {
                    if(i>0){
                        buf.append(",");
                    }
                    buf.append("(").append(StringUtil.textoDBEscape(exames[i]));
                    buf.append(",").append(materiais[i]).append(")");
                }
                buf.append(" ) ");
            }            
                         
            try {
                PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
                int p = 1;
                // Binding order follows the placeholders: filial first, then each requisition; a
                // non-numeric value throws NumberFormatException, which the catch below logs.
                ps.setInt(p++, Integer.parseInt(filial.trim()));
                for (String req : requisicoes) {
                    ps.setInt(p++, Integer.parseInt(req.trim()));
                }
                ResultSet rs = ps.executeQuery();
                // Any row sets imprimiu; the replies are appended with no separator, and every
                // EtqCodBar value is then extracted from the combined text.
                while(rs.next()){
                    imprimiu = true;
                    retorno.append(rs.getString("retornoWs"));
                }
                String[] etiquetas = StringUtil.getValores(retorno.toString(), "EtqCodBar");
                // Repeated barcodes are dropped and the rest are joined by spaces, so X, Y, X
                // becomes "X Y", printed in one call whose bytes are kept in etqs.
                etiqueta = StringUtil.implode(removeEtiquetaDuplicada(etiquetas),  " ");
                etqs.add(termica.imprimirDireto(etiqueta, true, st, isColetaWeb, arquivar, anular));
                rs.close();
                ps.close();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi poss\u00edvel verificar lote externo.\n" + e.getMessage(), e.getStackTrace());
            }
           
        }
        Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
        // Labels already stored under the lab key on the return object are appended after the new
        // ones; a null or empty map contributes an empty list. The map is then replaced by one
        // that holds only that key.
        List<byte[]> etq = retornoImpressao.getEtiquetasLabExterno() != null && !retornoImpressao.getEtiquetasLabExterno().isEmpty() ? retornoImpressao.getEtiquetasLabExterno().get("hpardini"):new ArrayList<>();
        etqs.addAll(etq);
        etiquetasLab.put("hpardini", etqs);
        retornoImpressao.setEtiquetasLabExterno(etiquetasLab);
        retornoImpressao.setImprimiu(imprimiu);
        return retornoImpressao;
    }
    
    /**
     * Faz o mesmo processo da função anterior, porém incluindo todas as requisições multiguia da requisição informada.
     */
    public RetornoImpressaoEtiquetas imprimirEtiquetaHPWSAgrupandoMultiguias(String filial, String requisicao, String[] exames, int[] materiais, 
        Statement st, String impressora, String tamanhoNomeImpressora, String[] impressorasLocais, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular) {
        
        RetornoImpressaoEtiquetas retornoImpressao = new RetornoImpressaoEtiquetas();
        List<byte[]> etqs = new ArrayList<>();
        boolean imprimiu = false;
        StringBuilder retorno = new StringBuilder();
        // Defaults to just the given requisition; because it is parsed here, before the emptiness
        // check, requisicao must be a single number.
        Integer[] multiguias = {Integer.parseInt(requisicao)};
        String etiqueta = "";
        // The printer name is resolved against the local printers using tamanhoNomeImpressora, and
        // isColetaWeb is passed to the printer object as well.
        ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais), isColetaWeb);
        
        try {
            // Replaced by the requisitions grouped with the given one; on SQLException the error
            // is shown and the single-requisition default is kept.
            multiguias = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi recuperar as requisi\u00e7\u00f5es multiguia\n" + e.getMessage(), e.getStackTrace());
        }
        
        if(!Funcoes.textoVazio(requisicao)){
            StringBuilder buf = new StringBuilder();
            buf.append("select distinct lot.lex_codigo, ");
            buf.append("       lot.leq_retornows as retornoWs");
            buf.append("  from loteexternorequisicao lot ");            
            buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
            buf.append(" where (lot.fil_codigo = ? or lot.fil_kodigo = ?)");
            // The requisitions are embedded through ValorIn rather than bound, so the statement
            // has just two placeholders.
            buf.append("   and lot.req_codigo in (").append(ValorIn.criar(multiguias).toString()).append(") ");            
            buf.append("   and lot.leq_retornows is not null ");
            buf.append("   and lot.leq_dataestorno is null ");
                    
            if(exames!=null && exames.length>0 && materiais!=null && materiais.length>0){
                buf.append("  and (lotex.exa_codigo, lotex.mco_codigo) IN (");
                for (int i = 0; i < exames.length; i++) {
                    if(i>0){
                        buf.append(",");
                    }
                    buf.append("(").append(StringUtil.textoDBEscape(exames[i]));
                    buf.append(",").append(materiais[i]).append(")");
                }
                buf.append(" ) ");
            }            
             
            try {
                PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
                int codigoFilial = Integer.parseInt(filial.trim());
                // The same filial code fills both placeholders of the filial condition.
                ps.setInt(1, codigoFilial);
                ps.setInt(2, codigoFilial);
                ResultSet rs = ps.executeQuery();
                while(rs.next()){
                    imprimiu = true;
                    retorno.append(rs.getString("retornoWs"));
                }
                String[] etiquetas = StringUtil.getValores(retorno.toString(), "EtqCodBar");
                etiqueta = StringUtil.implode(removeEtiquetaDuplicada(etiquetas),  " ");
                etqs.add(termica.imprimirDireto(etiqueta, true, st, isColetaWeb, arquivar, anular));
                rs.close();
                ps.close();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi poss\u00edvel verificar lote externo.\n" + e.getMessage(), e.getStackTrace());
            }
            
           
        }
        Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
        List<byte[]> etq = retornoImpressao.getEtiquetasLabExterno() != null && !retornoImpressao.getEtiquetasLabExterno().isEmpty() ? retornoImpressao.getEtiquetasLabExterno().get("hpardini"):new ArrayList<>();
        etqs.addAll(etq);
        etiquetasLab.put("hpardini", etqs);
        retornoImpressao.setEtiquetasLabExterno(etiquetasLab);
        retornoImpressao.setImprimiu(imprimiu);
        return retornoImpressao;
    }
    
    /**
     * Keeps the first occurrence of each barcode in its original order; for example 7, 8, 7 gives
     * 7, 8.
     */
    private ArrayList<String> removeEtiquetaDuplicada(String[] etiquetas) {
        ArrayList<String> novaEtiqueta = new ArrayList<>();
        for (String etq : etiquetas) {
            if(!novaEtiqueta.contains(etq)){
                novaEtiqueta.add(etq);
            }
        }
        return novaEtiqueta;
    }
    
    /**
     * Returns -1 until an export has run on this instance.
     */
    public int getNumeroLote() {
        return numeroLote;
    }
    
}
