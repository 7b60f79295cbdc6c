/*
 * Rewrites the communicator's statistics text so that each media block shows its registered
 * decoder. registerDecoder fills the decoders map by media id. filterStats splits the raw text
 * into blocks at a dashed separator line, keeps only the blocks that carry a media id matching the
 * requested channel, and marks each one as hardware or software decoded. With no decoders
 * registered, the raw text is returned unchanged.
 */
package tv.ip.my.model;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.ip.my.controller.ChatController;

public final class StatsReport {
    /**
     * Maps a media id (Long) to its DecoderInfo. It must be assigned before registerDecoder or
     * filterStats runs, since nothing here creates it.
     */
    public Map decoders;

    public void registerDecoder( Long decoderId, String decoder, String resolution) {
       DecoderInfo info = new DecoderInfo();
       info.decoder = decoder;
       info.label = resolution;
       // A second registration for the same id replaces the earlier entry.
       this.decoders.put( decoderId, info );
    }

    public String filterStats( Long channelId ) {
        String stats, filteredStats = "";
        try {
            stats = ChatController.instance.serviceHub.client.getComunicator().stats();
            if (decoders.isEmpty()) {
                return stats;
            }
            String TOKEN = "--------------------------------------";
            String regMediaId = "MEDIAID: (\\d+)";
            String regMediaId2 = "(\\d+)";
            String resolution = "(\\([\\w]+ [\\d]+x[\\d]+@[\\d]+ fps\\))";
            Pattern patternMediaId = Pattern.compile(regMediaId);
            Pattern patternMediaId2 = Pattern.compile(regMediaId2);
            Pattern patternResolution = Pattern.compile(resolution);

            String[] statsArr = stats.split(TOKEN);
            for (String singleStat : statsArr) {
                Matcher mediaId = patternMediaId.matcher(singleStat);
                // Blocks with no "MEDIAID: n" text are dropped from the output.
                if (mediaId.find()) {
                    String foundMediaId = mediaId.group();
                    // The second pattern pulls the digits out of the match, e.g. "MEDIAID: 12"
                    // gives "12".
                    mediaId = patternMediaId2.matcher(foundMediaId);
                    if (mediaId.find()) {
                        foundMediaId = mediaId.group();
                        Long mediaId2 = Long.parseLong(foundMediaId);
                        // A channelId of zero or below keeps every block, while a positive one
                        // keeps only its own media id. A null channelId throws here, and the catch
                        // then returns the text gathered so far.
                        if (channelId > 0 && !channelId.equals(mediaId2)) {
                            continue;
                        }
                        DecoderInfo i = (DecoderInfo) decoders.get(mediaId2);
                        // Blocks whose id has no registered decoder are still kept, but without
                        // annotation.
                        if (null  != i) {
                            String decoder = i.decoder;
                            String replaceMediaId = foundMediaId + " (" + i.label + ")";
                            // Only the "MEDIAID: n" text is rewritten; other numbers in the block
                            // that contain the same digits are left as they are.
                            singleStat = singleStat.replaceFirst("MEDIAID: " + foundMediaId + "(?!\\d)",
                                    Matcher.quoteReplacement("MEDIAID: " + replaceMediaId));
                            String foundResolution;
                            String replaceString;
                            // A non-empty decoder name means hardware decoding: resolution text
                            // such as "(H264 1280x720@30 fps)" is replaced by ", hw dec, " and the
                            // name. Otherwise ", sw dec, " is inserted before the resolution,
                            // which stays in place.
                            if (!decoder.isEmpty()) {
                                Matcher matcherResolution = patternResolution.matcher(singleStat);
                                if (matcherResolution.find()) {
                                    foundResolution = matcherResolution.group();
                                    replaceString = ", hw dec, " + decoder;
                                    singleStat = singleStat.replace(foundResolution, replaceString);
                                }
                            } else {
                                Matcher matcherResolution = patternResolution.matcher(singleStat);
                                if (matcherResolution.find()) {
                                    foundResolution = matcherResolution.group();
                                    replaceString = ", sw dec, " + foundResolution;
                                    singleStat = singleStat.replace(foundResolution, replaceString);
                                }
                            }
                        }
                        // The separator is added back after each kept block, followed by a blank
                        // line.
                        filteredStats += singleStat + TOKEN + "\n\n";
                    }
                }
            }
            return filteredStats;
        } catch (Exception e) {

            e.getMessage();
            return filteredStats;
        }

    }
}
