/*
 * Holds one report band: its kind (one of six int codes), height, key field, column layout,
 * page-break flag and item list. Every band that gets a name is registered in a static
 * name-to-band map shared by all instances. The child and group-footer bands are stored only as
 * names and are looked up in that map on demand, so a lookup finds a band only after that band's
 * setNome has run. setItens makes this band the owner of each item it keeps. Entries stay in the
 * map until limparTabelaEstatica or removerBandaTabelaEstatica removes them.
 */
package evtevex.relatorio.gerador.item;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Banda {
    public static final int CABECALHO_PAGINA=0;
    public static final int CABECALHO_GRUPO=1;
    public static final int DETALHE=2;
    public static final int RODAPE_GRUPO=3;
    public static final int SUMARIO=4;
    public static final int RODAPE_PAGINA=5;
    /**
     * Shared by every band and keyed by name; a later band given the same name replaces the
     * earlier entry.
     */
    private static final Map<String, Banda> instancias = new HashMap<String, Banda>();
    
    private int tipo=CABECALHO_PAGINA;
    private String filha;
    private String rodapeGrupo;
    private String chave="";
    private String nome="";
    private float altura=0;
    private int entreColunas=0;
    private int colunas=0;
    private boolean quebrarPagina=false;
    private ArrayList<Rectangle> posicaoColunas = new ArrayList<Rectangle>();
    private List<ItemBanda> itens=new ArrayList<ItemBanda>();

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getTipo() {
        return this.tipo;
    }

    public void setCampoChave(String campo) {
        this.chave = campo;
    }

    public String getCampoChave() {
        return this.chave;
    }

    public void setNome(String nome) {
        // Removes the entry under the current name before registering the new one, so a renamed
        // band cannot be reached under both names.
        if(instancias.containsKey(this.nome)){
            instancias.remove(this.nome);
        }
        this.nome=nome;
        instancias.put(nome, this);
    }

    public String getNome() {
        return this.nome;
    }

    public void setAltura(float altura) {
        this.altura = altura;
    }

    public float getAltura() {
        return this.altura;
    }

    public void setNomeBandaFilha(String filha) {
        this.filha = filha;
    }

    public String getNomeBandaFilha() {
        return this.filha;
    }

    /**
     * Resolved at call time through the shared map; returns null when no band is registered under
     * the stored child name.
     */
    public Banda getBandaFilha() {
        return Banda.instancias.get(filha);
    }

    public void setNomeBandaRodapeGrupo(String rodapeGrupo) {
        this.rodapeGrupo = rodapeGrupo;
    }

    public String getNomeBandaRodapeGrupo() {
        return this.rodapeGrupo;
    }

    /**
     * Same lazy lookup as getBandaFilha, using the group-footer name.
     */
    public Banda getBandaRodapeGrupo() {
        return Banda.instancias.get(rodapeGrupo);
    }

    /**
     * Keeps the list it is given rather than a copy and removes entries from it in place, so the
     * list must be modifiable.
     */
    public void setItens(List<ItemBanda> itens) {
        this.itens = itens;
        // Items that failed to build come as null and are left out.
        itens.removeIf(item -> item == null);
        for(ItemBanda item : itens) {
            item.setDono(this);
        }
    }

    public List<ItemBanda> getItens() {
        return this.itens;
    }

    /*apenas visual*/
    @Override
    public String toString() {
        switch(tipo) {
            case DETALHE:
                return "Detalhe";
            case RODAPE_GRUPO:
                return "Rodapé de Grupo";
            case CABECALHO_GRUPO:
                return "Cabeçalho de Grupo";
            case SUMARIO:
                return "Sumário";
            case RODAPE_PAGINA:
                return "Rodapé de Página";
            case CABECALHO_PAGINA:
                return "Cabeçalho de Página";
            default:
                return "";
        }
    }

    public void setQuebrarPagina(boolean quebrar) {
        this.quebrarPagina=quebrar;
    }
    public boolean getQuebrarPagina() {
        return this.quebrarPagina;
    }
       
    /**
     * Empties the shared map; bands already built keep their fields, but name lookups return null
     * until bands are named again.
     */
    public static void limparTabelaEstatica(){
        instancias.clear();
    }
    
    public static void removerBandaTabelaEstatica(String nomeBanda){
        instancias.remove(nomeBanda);
    }

    public int getEntreColunas() {
        return entreColunas;
    }

    public void setEntreColunas(int entreColunas) {
        this.entreColunas = entreColunas;
    }

    public int getColunas() {
        return colunas;
    }

    public void setColunas(int colunas) {
        this.colunas = colunas;
    }

    /**
     * Returns the stored list itself, so changes to it change this band.
     */
    public ArrayList<Rectangle> getPosicaoColunas() {
        return posicaoColunas;
    }

    public void setPosicaoColunas(ArrayList<Rectangle> posicaoColunas) {
        this.posicaoColunas = posicaoColunas;
    }
}
