/*
 * Builds SOAP 1.2 request bodies that cancel a single exam of an order, sending the stored login
 * and password. addExame groups exam codes per identifier, and getExames reads that grouping back.
 * xmlExclusao is called once per exam and order code to produce the envelope text.
 */
package evtevex.laboratorio.triagem.externo.exportadores.mercolab;

import evtevex.util.Funcoes;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExclusaoLoteMercolabWS {

    /**
     * idMercolab is sent as the login and senha as the password in each envelope.
     */
    private String idMercolab = "";
    private String lis = "";
    private String operador = "";
    private String senha = "";

    /**
     * Maps each identifier to its distinct exam codes; the HashSet drops duplicates and keeps no
     * order.
     */
    private Map<String, Set<String>> exames = new HashMap<>();

    public ExclusaoLoteMercolabWS(String idMercolab, String lis, String operador, String senha) {
        this.idMercolab = idMercolab;
        this.lis = lis;
        this.operador = operador;
        this.senha = senha;
    }

    
    /**
     * Creates the set on the first use of an identifier. Adding ("A","X"), ("A","X") and ("A","Y")
     * leaves A mapped to {X, Y}.
     */
    public void addExame( String idAlvaro, String codigoExame ) {
        
        if ( exames.containsKey(idAlvaro) ) {
            exames.get(idAlvaro).add(codigoExame);
            
        } else {
            
            Set<String> exame = new HashSet<String>();
            exame.add( codigoExame );
            exames.put( idAlvaro, exame );
            
        }
        
    }
    
    /**
     * Returns the map itself, so changes made by callers affect this object.
     */
    public Map<String, Set<String>> getExames() {
        
        return exames;
        
    }
    
    /**
     * Every value passes through escapaXml, so characters such as & or < in the password or codes
     * cannot break the markup.
     */
    public String xmlExclusao( String exame, String codPedApoio  ) {
        
        StringBuilder xml = new StringBuilder();
        xml.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:asc=\"https://ascherer.com.br/\">");
        xml.append("<soap:Header/>");
        xml.append("<soap:Body>");
        xml.append("<asc:cancelaExame>");
        xml.append("<asc:login>").append(escapaXml(this.idMercolab)).append("</asc:login>");
        xml.append("<asc:passwd>").append(escapaXml(this.senha)).append("</asc:passwd>");
        xml.append("<asc:codPedApoio>").append(escapaXml(codPedApoio)).append("</asc:codPedApoio>");
        xml.append("<asc:codExmApoio>").append(escapaXml(exame)).append("</asc:codExmApoio>");
        xml.append("</asc:cancelaExame>");
        xml.append("</soap:Body>");
        xml.append("</soap:Envelope>");
        
        return xml.toString();
        
    }

    // Escapa os caracteres especiais do XML no conteúdo dos elementos
    private static String escapaXml( String valor ) {

        // The & must be replaced first, or the entities produced by the later replacements would
        // be escaped again. For example, "A&B<1>" becomes "A&amp;B&lt;1&gt;". A null value becomes
        // the text "null".
        return String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");

    }
    
    /**
     * Joins the local date and time with "T", giving text in the form yyyy-MM-ddTHH:mm:ss with no
     * zone offset.
     */
    private String geraDataHora(){

        Date dataAtual = Calendar.getInstance().getTime();
        String data = Funcoes.formataData( "yyyy-MM-dd", dataAtual );
        String hora = Funcoes.formataData( "HH:mm:ss", dataAtual );

        return data+"T"+hora;

    }
}
