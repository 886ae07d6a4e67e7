/*
 * Collects the parsed blocks of one analyzer result in five maps, one per block type. Each add
 * method keys a block by the block number read from its header, so a later block of the same type
 * with the same number replaces the earlier one, while blocks of different types can share a
 * number. The getters return the maps themselves, so a caller that changes a returned map changes
 * this result.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages;

import java.util.HashMap;
import java.util.Map;

public class Resultado {
    private Map<Integer, SampleInformationBlock> sampleInformationBlocks;
    /**
     * Both particle number maps hold the base ParticleNumberBlock type. Which map a block goes
     * into depends only on whether addParticleNumberBlock1 or addParticleNumberBlock2 is called.
     */
    private Map<Integer, ParticleNumberBlock> listaParticleNumberBlock1;
    private Map<Integer, CommentBlock1> listaCommentBlock1;
    private Map<Integer, ParticleNumberBlock> listaParticleNumberBlock2;
    private Map<Integer, CommentBlock2> listaCommentBlock2;

    /**
     * All five maps start empty, so a getter returns null only if a setter has replaced that map
     * with null.
     */
    public Resultado() {
        this.sampleInformationBlocks = new HashMap<>();
        this.listaParticleNumberBlock1 = new HashMap<>();
        this.listaCommentBlock1 = new HashMap<>();
        this.listaParticleNumberBlock2 = new HashMap<>();
        this.listaCommentBlock2 = new HashMap<>();
    }


    public void addSampleInformationBlock(SampleInformationBlock sampleInformationBlock) {
        // The key is the two-digit block number from the header, for example 1 for "01".
        sampleInformationBlocks.put(sampleInformationBlock.getBlockNumber(), sampleInformationBlock);

    }

    public void addParticleNumberBlock1(ParticleNumberBlock particleNumberBlock) {
        listaParticleNumberBlock1.put(particleNumberBlock.getBlockNumber(), particleNumberBlock);
    }

    public void addCommentBlock1(CommentBlock1 commentBlock1) {
        listaCommentBlock1.put(commentBlock1.getBlockNumber(), commentBlock1);
    }

    public void addParticleNumberBlock2(ParticleNumberBlock particleNumberBlock) {
        listaParticleNumberBlock2.put(particleNumberBlock.getBlockNumber(), particleNumberBlock);
    }

    public void addCommentBlock2(CommentBlock2 commentBlock2) {
        listaCommentBlock2.put(commentBlock2.getBlockNumber(), commentBlock2);
    }

    public Map<Integer, SampleInformationBlock> getSampleInformationBlocks() {
        return sampleInformationBlocks;
    }

    /**
     * Replaces the whole map, so blocks added earlier through addSampleInformationBlock are no
     * longer part of this result.
     */
    public void setSampleInformationBlocks(Map<Integer, SampleInformationBlock> sampleInformationBlocks) {
        this.sampleInformationBlocks = sampleInformationBlocks;
    }

    public Map<Integer, ParticleNumberBlock> getListaParticleNumberBlock1() {
        return listaParticleNumberBlock1;
    }

    public void setListaParticleNumberBlock1(Map<Integer, ParticleNumberBlock> listaParticleNumberBlock1) {
        this.listaParticleNumberBlock1 = listaParticleNumberBlock1;
    }

    public Map<Integer, CommentBlock1> getListaCommentBlock1() {
        return listaCommentBlock1;
    }

    public void setListaCommentBlock1(Map<Integer, CommentBlock1> listaCommentBlock1) {
        this.listaCommentBlock1 = listaCommentBlock1;
    }

    public Map<Integer, ParticleNumberBlock> getListaParticleNumberBlock2() {
        return listaParticleNumberBlock2;
    }

    public void setListaParticleNumberBlock2(Map<Integer, ParticleNumberBlock> listaParticleNumberBlock2) {
        this.listaParticleNumberBlock2 = listaParticleNumberBlock2;
    }

    public Map<Integer, CommentBlock2> getListaCommentBlock2() {
        return listaCommentBlock2;
    }

    public void setListaCommentBlock2(Map<Integer, CommentBlock2> listaCommentBlock2) {
        this.listaCommentBlock2 = listaCommentBlock2;
    }

}
