/*
 * Holds a fixed catalogue of drum lessons: an immutable value type plus one static array that is
 * filled when the class is initialised. Each entry pairs teaching text with a counting guide, a
 * practice exercise and a starting tempo in beats per minute. It also carries an optional demo
 * groove name and an optional sticking guide. After construction nothing here reads or changes any
 * state, so callers only index or iterate the array and read public fields. The array is ordered
 * by level, so each level's lessons form one contiguous run.
 */
package dev.pages.slgrace_real_drum.twa;

/** All lessons, grouped by level. */
public final class LessonData {

    /**
     * The outer class serves only as a namespace for the nested type and the static array. This
     * private constructor keeps any other class from creating an instance, and no instance is ever
     * needed.
     */
    private LessonData() {}

    /**
     * One lesson as a plain immutable record: every field is public and final and is assigned
     * exactly once in the constructor, so a built Lesson can be shared without copying. The class
     * is static, so creating one needs no enclosing LessonData instance, which matters because
     * LessonData cannot be instantiated from outside.
     */
    public static final class Lesson {
        /**
         * The level this lesson belongs to; the entries in ALL use 0 through 3 and appear in
         * ascending order. The constructor does not limit the range, so a new entry with any other
         * int is stored unchanged.
         */
        public final int level;
        /**
         * Heading text. Each title in ALL is distinct, so a title tells entries apart, but nothing
         * checks that for entries added later.
         */
        public final String title;
        /**
         * The teaching paragraph, several sentences of prose written to be shown as is. It holds
         * no structured data, and code should not parse tempos or counts out of it; those live in
         * the fields below.
         */
        public final String body;
        /**
         * Free text, not a strict token list. Most entries are space-separated counts such as "1 e
         * and a 2 e and a" or "1 trip-let 2 trip-let", but some add words. For example "1 2 3 over
         * 1 2" describes a polyrhythm and "1 2 3 1 2 in 5/4" an odd metre, and some, like "1 e and
         * a 1", cover only part of a bar. Splitting on spaces therefore does not always give one
         * subdivision of each beat of a 4/4 bar.
         */
        public final String counting;      // e.g. "1 and 2 and 3 and 4 and" (per-beat subdivision)
        /**
         * The practice instruction, in prose. Where it names tempos, the first one it names equals
         * bpm: "Clap and count eighth notes ... at 80 bpm, then sixteenth notes at 60 bpm" sits
         * beside bpm 80. Any change to the tempo in this text therefore needs the same change to
         * bpm, or the two will disagree.
         */
        public final String exercise;
        /**
         * The starting tempo; across ALL it ranges from 55 to 120. When the exercise names several
         * tempos or a rise, bpm holds the first one. The sixteenth-note groove, for example, reads
         * "at 70 bpm, rising to 85 bpm" and stores 70. The live performance set names no tempo in
         * its exercise text and stores 100. The field is a plain int with no check, so zero or a
         * negative value would be accepted.
         */
        public final int bpm;              // recommended tempo
        /**
         * In ALL, an empty string, never null, means there is no demo, so test it with isEmpty
         * rather than against null; every level 3 entry leaves it empty. Non-empty values are
         * display-style names, some with spaces or hyphens such as "Gospel Praise", "Afro-Fusion"
         * and "Nigerian Church Praise". A lookup by this value must therefore match the whole
         * string, spaces and case included.
         */
        public final String demo;          // groove name for the demo, may be ""
        /**
         * Uses the same empty-string convention as demo. Non-empty values are not always strict
         * stickings. Capital R and L mark hands. Lowercase letters appear in the flam and drag
         * entries ("lR rL", "llR rrL"), whose bodies describe quiet grace notes before a main hit.
         * Some entries are short prose instead, such as a grip reminder or "Heel down, ball of
         * foot presses", and one applies R and L to the feet. Treat the value as display text, not
         * as a pattern to play back.
         */
        public final String sticking;      // R/L rudiment guide, "" = n/a

        /**
         * Arguments are positional and six of the eight are Strings. Swapping counting with
         * exercise, or demo with sticking, still compiles and silently puts text in the wrong
         * field. When adding entries, keep the order level, title, body, counting, exercise, bpm,
         * demo, sticking. Values are stored exactly as given, with no null, empty or range checks;
         * the conventions described on the fields hold only because the entries in ALL follow
         * them.
         */
        public Lesson(int level, String title, String body, String counting,
                      String exercise, int bpm, String demo, String sticking) {
            // Plain reference assignments with no copying or trimming. Strings are immutable and
            // the fields are final, so storing the references is enough to keep a Lesson unchanged
            // for its whole life.
            this.level = level;
            this.title = title;
            this.body = body;
            this.counting = counting;
            this.exercise = exercise;
            this.bpm = bpm;
            this.demo = demo;
            this.sticking = sticking;
        }
    }

    /**
     * Built once, in source order, during class initialisation, with 39 entries in all: 9 at level
     * 0, 10 at level 1, 11 at level 2 and 9 at level 3. Levels never decrease along the array, so
     * each level is one contiguous block starting at index 0, 9, 19 and 30. For example, ALL[30]
     * is "Single Stroke Roll", the first level 3 entry. Inserting a lesson out of level order
     * would split a block. Adding any lesson shifts the starting index of every block after it.
     */
    public static final Lesson[] ALL = new Lesson[] {
        new Lesson(0, "Parts of the Drum Kit", "A standard kit has a bass drum played by your foot, a snare drum between your knees, hi-hat cymbals on your left, tom-toms above the bass drum, and crash and ride cymbals. Each part has its own job: the bass and snare carry the main beat, the hats and ride keep the time flowing, and the toms and crashes add colour and fills. Learn each name and sound before you try to play fast. Sit at the kit and touch each part as you name it.", "1 2 3 4", "Tap each drum and cymbal once in order around the kit, naming it out loud, for five minutes at 60 bpm.", 60, "Rock", ""),
        new Lesson(0, "Holding the Sticks and Posture", "Hold each stick about a third of the way from its butt end, letting it balance and bounce in your hand rather than gripping it tightly. Keep your wrists loose, your shoulders down and your back straight, with the snare just above your knees. A relaxed grip gives you speed and protects your hands from injury. If your forearms ache quickly, your grip is too tight.", "1 2 3 4", "Bounce each stick on the snare on every beat for two minutes per hand at 60 bpm, keeping the bounce height even.", 60, "", "Matched grip, thumbs on top, loose fingers"),
        new Lesson(0, "The Bass Drum Foot", "The bass drum is played with a pedal using your right foot, resting your heel down and pressing with the ball of your foot for control. Let the beater come off the head after each hit so the drum can ring and the sound stays clear. Start with one hit on beat 1 only, and keep your foot relaxed between hits. Power comes from a smooth press, not from stomping.", "1 2 3 4", "Play the bass drum on beat 1 of every bar for three minutes at 60 bpm, then on beats 1 and 3.", 60, "Rock", "Heel down, ball of foot presses"),
        new Lesson(0, "The Snare Hand", "Your snare hand strikes the centre of the snare for a full sound and the edge for a quieter rim sound. Use your wrist to lift and drop the stick, letting the stick rebound instead of pushing it into the head. Practise single hits on beats 2 and 4, which is the backbeat used in most songs. Keep both backbeats the same volume.", "1 2 3 4", "Play snare hits on beats 2 and 4 over a metronome for three minutes at 70 bpm.", 70, "Rock", ""),
        new Lesson(0, "Hi-Hat Control", "The hi-hat is opened and closed with your left foot and struck with your right stick. Press the pedal firmly for a tight closed sound, and lift slightly for a loose, washy sound. Strike the edge with the shoulder of the stick for a strong chick and the top with the tip for a softer sound. Learn to keep the hats closed and even before you add openings.", "1 and 2 and 3 and 4 and", "Play closed hats on every eighth note for three minutes at 70 bpm, keeping every hit the same volume.", 70, "Pop", ""),
        new Lesson(0, "Counting in 4/4", "Most popular music is in 4/4, which means four beats in every bar. Count quarter notes as 1, 2, 3, 4, eighth notes as 1 and 2 and 3 and 4 and, and sixteenth notes as 1 e and a 2 e and a. Counting out loud locks your hands and feet to the beat and stops you getting lost in a song. Always count when you learn something new.", "1 and 2 and 3 and 4 and", "Clap and count eighth notes out loud for two minutes at 80 bpm, then sixteenth notes at 60 bpm.", 80, "", ""),
        new Lesson(0, "Your First Rock Beat", "The basic rock beat puts hats on every eighth note, snare on beats 2 and 4, and bass drum on beats 1 and 3. Learn it one layer at a time: hats first, then add the snare, then add the bass drum. Play it slowly until you can hold it for a full minute without stopping. This one beat already fits hundreds of songs.", "1 and 2 and 3 and 4 and", "Build the rock beat layer by layer and hold it for one minute at 70 bpm, then try 80 bpm.", 70, "Rock", ""),
        new Lesson(0, "Simple Fills", "A fill is a short pattern that leaves the main beat to signal a change in the song, usually at the end of four or eight bars. Start with a simple fill of eighth notes moving from snare to high tom to floor tom on beat 4. Keep counting through the fill so you land back on beat 1 cleanly. A short, tidy fill is always better than a fast, messy one.", "1 2 3 4", "Play three bars of rock beat and one bar with a beat-4 tom fill, repeating for five minutes at 70 bpm.", 70, "Rock", "RLRL around the toms"),
        new Lesson(0, "Playing Simple Patterns", "Simple patterns repeat a short groove so a band can build a song on top of it. Pick one pattern, play it slowly, and focus on making every repetition sound identical. Use a metronome and record yourself if you can, listening back for hits that rush or drag. Consistency is what makes a beginner sound like a drummer.", "1 and 2 and 3 and 4 and", "Choose the Pop pattern and play it for two minutes without stopping at 80 bpm.", 80, "Pop", ""),
        new Lesson(1, "Eighth-Note Grooves", "Eighth-note grooves divide each beat into two equal parts and are the backbone of pop, rock and worship music. Keep your hat hand playing steady eighths while the kick and snare move around it. Watch that the second eighth of each beat does not rush, especially when the kick plays with it. Even eighths are what make a groove feel professional.", "1 and 2 and 3 and 4 and", "Play steady eighth hats with kick on 1 and the and of 3 for five minutes at 90 bpm.", 90, "Pop", ""),
        new Lesson(1, "Sixteenth-Note Grooves", "Sixteenth-note grooves divide each beat into four and feel busier and funkier than eighth-note grooves. Alternate your hands on the hats, right left right left, so the pattern flows without crossing over. Keep the volume low and even at first, because sixteenths expose uneven hands quickly. Speed comes later; evenness comes first.", "1 e and a 2 e and a 3 e and a 4 e and a", "Play alternating sixteenth hats with snare on 2 and 4 for four minutes at 70 bpm, rising to 85 bpm.", 70, "Funk", "RLRL on hats"),
        new Lesson(1, "Ghost Notes", "Ghost notes are very quiet snare hits played between the main beats to add feel and texture. They should be felt more than heard, played with a low stick height of just a few centimetres. Contrast is the secret: loud backbeats and truly soft ghosts. If a listener can count your ghosts easily, they are too loud.", "1 e and a 2 e and a 3 e and a 4 e and a", "Play a funk groove keeping all ghost notes at low stick height for five minutes at 80 bpm.", 80, "Funk", ""),
        new Lesson(1, "Accent Control", "Accents are hits played louder than their neighbours to give a pattern shape and life. Practise playing a steady stream of notes with only one accented note, moving that accent around the beat. Control comes from stick height: raise the stick higher for the accent and keep the other notes low. This skill improves every groove and rudiment you play.", "1 and 2 and 3 and 4 and", "Play eighth notes accenting beat 1, then beat 2, then each beat in turn, two minutes each at 90 bpm.", 90, "", ""),
        new Lesson(1, "Drum Fills That Sing", "A good fill answers the melody of the song and leads the band into the next section. Build fills from simple rhythms you can already count, and end them on beat 1 with a crash and kick together. Leave space inside a fill; a pause can sound more musical than more notes. Practise fills over four-bar phrases so the timing becomes automatic.", "1 2 3 4", "Play three bars of groove and a one-bar fill of your choice, repeating the four-bar cycle for six minutes at 90 bpm.", 90, "Gospel", ""),
        new Lesson(1, "Hi-Hat Variations", "Small hi-hat changes transform a plain groove: open the hat on the and of 4, add offbeat openings, or move to half-open hats for a chorus. Practise each variation on its own until your left foot opens and closes exactly on time. Keep the rest of the groove unchanged so the variation stands out clearly. One variation per section is usually enough.", "1 and 2 and 3 and 4 and", "Play a rock beat opening the hat on the and of 4 every second bar for five minutes at 95 bpm.", 95, "Hip-hop", ""),
        new Lesson(1, "Kick and Snare Coordination", "Coordination means your kick and snare can play independent rhythms without disturbing each other. Practise slow patterns where the kick falls just before or just after the snare, counting out loud to hold the parts apart. Start at a tempo where you make no mistakes, even if it feels very slow. Independence is built by repetition, not by force.", "1 e and a 2 e and a 3 e and a 4 e and a", "Play kick on 1, the e of 2 and 3 with snare on 2 and 4 for five minutes at 65 bpm.", 65, "R&B", ""),
        new Lesson(1, "Dynamic Control", "Dynamics are the louds and softs that make music breathe, from a whisper in a verse to full power in a chorus. Practise the same groove at three volumes: soft, medium and loud, without changing the tempo. Use stick height and touch, not tension, to change volume. A drummer who controls dynamics gets asked back.", "1 and 2 and 3 and 4 and", "Play the Worship pattern softly, then medium, then loud, two minutes at each level at 72 bpm.", 72, "Worship", ""),
        new Lesson(1, "Groove Consistency", "Groove consistency means bar ten sounds as good as bar one, with no drift in tempo or volume. Long, unbroken practice loops reveal the small rushes and drags that short attempts hide. Record a two-minute loop and listen honestly for uneven hats or a weakening backbeat. Fix one fault at a time and record again.", "1 and 2 and 3 and 4 and", "Record two minutes of the Afropop pattern at 100 bpm and listen back, noting one fault to fix.", 100, "Afropop", ""),
        new Lesson(1, "Playing With a Metronome", "A metronome gives you an honest beat that never flatters you. Start by playing simple patterns exactly with the click, then try placing the click only on beats 2 and 4 to test your inner time. If you lose the click, stop, count, and start again more slowly. Regular metronome work is the fastest road to steady professional time.", "1 2 3 4", "Play a basic groove with the click on all four beats for three minutes at 85 bpm, then with the click on 2 and 4 only.", 85, "Rock", ""),
        new Lesson(2, "Double Bass Technique", "Double bass uses both feet to play fast bass drum patterns, either with two pedals or a double pedal. Build it with heel-down control first, playing even eighth notes between the feet at a slow tempo. Keep both feet the same volume; a louder right foot is the most common fault. Increase speed only in small steps when the pattern stays even for a full minute.", "1 and 2 and 3 and 4 and", "Alternate feet on eighth notes for four minutes at 80 bpm, rising by 5 bpm only when fully even.", 80, "", "RLRL with feet"),
        new Lesson(2, "Advanced Gospel Grooves", "Advanced gospel grooves combine busy kick work, layered claps, tambourine and quick snare pushes while keeping the praise energy high. Break the groove into two-bar chunks and learn the kick pattern against the backbeat first. Stay relaxed at speed; tension kills the bounce that gospel needs. Listen to how the drummer drives the choir without covering the singers.", "1 e and a 2 e and a 3 e and a 4 e and a", "Learn the Gospel Praise pattern two bars at a time, then play eight bars non-stop at 110 bpm.", 110, "Gospel Praise", ""),
        new Lesson(2, "Jazz Swing", "Jazz swing is built on the ride cymbal pattern, with the hi-hat foot closing on beats 2 and 4 and the snare and kick adding light comments called comping. The beat is based on triplets, so straight notes must be loosened into a long-short swing feel. Play quietly and let the ride carry the band. Listening to great jazz drummers is part of the practice.", "1 trip-let 2 trip-let 3 trip-let 4 trip-let", "Play the Jazz pattern ride and hat foot only for five minutes at 120 bpm, then add soft snare comping.", 120, "Jazz", ""),
        new Lesson(2, "Funk Grooves", "Advanced funk grooves layer ghost notes, open hats and syncopated kicks into a tight, dancing pocket. Every note has a volume level, so plan which hits are loud, medium and ghosted before you play. The groove should make people move while using surprisingly few loud notes. Record yourself and check that the backbeat still rules the bar.", "1 e and a 2 e and a 3 e and a 4 e and a", "Play the Funk pattern for three minutes at 95 bpm, focusing on three clear volume levels.", 95, "Funk", ""),
        new Lesson(2, "Afrobeat Rhythms", "Afrobeat drumming interlocks several small patterns so no single part sounds complete alone, following the style Tony Allen built with Fela Kuti. Learn the shaker and hat layer, the kick and rimshot conversation, and the snare answers as separate pieces. The feel is relaxed and rolling, never rushed, even at faster tempos. Endurance matters, because Afrobeat songs often run long.", "1 e and a 2 e and a 3 e and a 4 e and a", "Build the Afrobeat pattern layer by layer and hold the full groove for four minutes at 100 bpm.", 100, "Afrobeat", ""),
        new Lesson(2, "Amapiano-Inspired Drumming", "Amapiano is driven by the log drum bass line, which an acoustic drummer translates onto the kick and floor tom. The bounce comes from syncopated low hits against a steady four-on-the-floor pulse and constant shaker sixteenths. Keep the backbeat light so the low pattern stays the star. Practise the floor tom line alone until it dances.", "1 and 2 and 3 and 4 and", "Play the Amapiano floor tom and kick pattern alone for four minutes at 105 bpm, then add shaker and hats.", 105, "Amapiano", ""),
        new Lesson(2, "Odd Time Signatures", "Odd time signatures such as 5/4 and 7/8 group beats unevenly, for example 3 plus 2 in 5/4. Count the groups out loud and build a simple kick and snare pattern that respects the grouping. Do not force a 4/4 feel into the bar; let the short group sound natural. Many traditional and fusion styles use these metres beautifully.", "1 2 3 1 2 in 5/4", "Play a 5/4 groove counting 3 plus 2 for five minutes at 80 bpm.", 80, "", ""),
        new Lesson(2, "Polyrhythms", "A polyrhythm plays two different groupings at once, such as three notes in the time of two. Start with three against two between your hands on one drum, counting the slow cycle until both parts feel calm. African drumming is rich in these cycles, including the 6/8 bell patterns in this app. Master one cycle completely before adding feet.", "1 2 3 over 1 2", "Practise three against two between the hands for five minutes at 60 bpm.", 60, "Traditional", ""),
        new Lesson(2, "Advanced Fills", "Advanced fills combine rudiments, toms and cymbals while keeping perfect time across the bar line. Plan the sticking before you play so your hands never cross awkwardly at speed. Start the fill at a volume that matches the groove and build only if the song needs it. Always land on beat 1 with kick and crash together.", "1 e and a 2 e and a 3 e and a 4 e and a", "Practise a one-bar sixteenth fill around the toms inside a four-bar cycle for six minutes at 100 bpm.", 100, "Gospel", "RLRL and paradiddle stickings"),
        new Lesson(2, "Improvisation", "Improvisation is composing on the spot from the vocabulary you have already practised: grooves, fills, accents and dynamics. Start by varying one thing only, such as moving a single kick hit, while the rest of the groove stays solid. Listen to the other musicians and answer what they play instead of playing over them. Confidence grows from small, successful risks.", "1 and 2 and 3 and 4 and", "Improvise over the Afro-Fusion pattern for five minutes, changing only one element per bar at 100 bpm.", 100, "Afro-Fusion", ""),
        new Lesson(2, "Live Performance Technique", "Live performance adds stamina, recovery and communication to your playing. If you make a mistake, keep the beat going; the audience notices a stop far more than a wrong note. Watch the leader for signals, count in clearly, and protect your hearing and hands over a long set. Practise full songs at performance tempo, not only short loops.", "1 2 3 4", "Play three full patterns back to back without stopping, at their listed tempos, as a mini live set.", 100, "Nigerian Church Praise", ""),
        new Lesson(3, "Single Stroke Roll", "The single stroke roll alternates single hits, right left right left, and is the foundation of all drumming. Start slowly with even stick heights and listen for any gap or limp between hands. Use full wrist strokes at slow tempos and let rebound help as you speed up. Build speed honestly in small steps, and drop back whenever the sound becomes uneven.", "1 and 2 and 3 and 4 and", "Play alternating singles for three minutes at 60 bpm, rising by 5 bpm when perfectly even.", 60, "", "RLRL RLRL"),
        new Lesson(3, "Double Stroke Roll", "The double stroke roll plays two hits per hand, right right left left, using bounce for the second hit. At slow tempos play both hits as real strokes so the second note is not weak. Keep the doubles matched between hands; uneven doubles are easy to hear. This roll is the basis of smooth, open rolls in solos and fills.", "1 and 2 and 3 and 4 and", "Play doubles for three minutes at 55 bpm, making the second stroke as strong as the first.", 55, "", "RRLL RRLL"),
        new Lesson(3, "Paradiddle", "The paradiddle combines singles and doubles in one pattern: right left right right, left right left left. It lets your hands move around the kit smoothly and puts an accent naturally on the first note of each group. Practise it on the snare first, then move the accents around the toms. Count the pattern in groups of four until it flows.", "1 e and a 2 e and a", "Play paradiddles with an accent on the first note of each group for four minutes at 70 bpm.", 70, "", "RLRR LRLL"),
        new Lesson(3, "Double Paradiddle", "The double paradiddle extends the pattern to six notes per hand group: right left right left right right. It fits beautifully over triplet and 6/8 feels because each group has six notes. Keep the double at the end of each group clean and matched. Practise leading with the left hand as well as the right.", "1 trip-let 2 trip-let", "Play double paradiddles for four minutes at 65 bpm, alternating the leading hand each minute.", 65, "", "RLRLRR LRLRLL"),
        new Lesson(3, "Flam", "A flam plays a quiet grace note just before a main hit, making one thick, wide drum sound. The grace note hand stays low and the main hand rises high, and the two notes must almost touch without becoming two separate hits. Practise right and left flams separately before alternating them. Flams add power to backbeats and fill endings.", "1 2 3 4", "Play alternating flams on each beat for three minutes at 60 bpm, keeping the grace note very low.", 60, "", "lR rL alternating"),
        new Lesson(3, "Drag", "A drag plays two small grace notes before a main hit, giving a crushed, rolling entry into the beat. Keep both grace notes low and close to the main stroke, using the same hand for the grace notes. Practise slowly so the three sounds stay distinct in timing but united in feel. Drags are common in traditional, gospel and marching styles.", "1 and 2 and 3 and 4 and", "Play a drag before each beat for three minutes at 55 bpm, right hand lead then left hand lead.", 55, "", "llR rrL"),
        new Lesson(3, "Five-Stroke Roll", "The five-stroke roll contains two doubles and a final single: right right left left right, then the mirror starting left. Accent the final single lightly to give the roll a clear ending. It works well as a short fill moving between two drums. Keep the doubles even so the roll does not limp.", "1 e and a 1", "Play five-stroke rolls alternating the lead hand for four minutes at 65 bpm.", 65, "", "RRLLR LLRRL"),
        new Lesson(3, "Six-Stroke Roll", "The six-stroke roll mixes an accented single, a double, two singles and a double in a flowing six-note group. Learn the sticking slowly and mark the accents so the shape of the pattern is clear. It moves around the kit beautifully because the sticking keeps both hands free. Practise it in both directions around the toms.", "1 e and a 2 e", "Play six-stroke rolls for four minutes at 60 bpm, accenting the first and fourth notes.", 60, "", "R LL RR L"),
        new Lesson(3, "Seven-Stroke Roll", "The seven-stroke roll plays three doubles and a final single, giving a longer rolling build into a beat or crash. Keep all three doubles matched and save a small accent for the final note. It is often used to build energy before a chorus or a fill ending. Practise starting it on different beats so you can place it anywhere in the bar.", "1 e and a 2 e and", "Play seven-stroke rolls ending on beat 1 of the next bar for four minutes at 60 bpm.", 60, "", "RR LL RR L"),
    };
}
